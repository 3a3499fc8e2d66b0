/*
 * Requests a template capture with no payload, answers the device's PacoteCapturaTemplate status
 * packets, and takes the template data itself through the windowed reception in Comando. Once the
 * base class reports every data packet in, the packets are joined and returned as a hex string.
 */
package br.com.selnolix.core.xbee.comando;

import br.com.selnolix.core.packet.Pacote;
import br.com.selnolix.core.packet.PacoteAck;
import br.com.selnolix.core.packet.controlador.PacoteCapturaTemplate;
import br.com.selnolix.core.pojo.commom.Dispositivo;
import br.com.selnolix.core.pojo.envio.EnvioCapturaTemplate;
import br.com.selnolix.core.pojo.resposta.RespostaCapturaTemplate;
import br.com.selnolix.core.util.Erros;
import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Timeout;
import br.com.selnolix.core.util.Utils;
import br.com.selnolix.core.xbee.pacote.PacoteDeDados;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CapturaDeDigital extends Comando {

	public CapturaDeDigital(Dispositivo dispositivo, EnvioCapturaTemplate envio, Timeout timeout) {
		super(dispositivo, envio, timeout);
		this.setDados(new int[] {});
		respostas = new ConcurrentLinkedQueue<>();
		dadosRecebidos = new TreeMap<Integer, Pacote>();
		buracos = new ArrayList<Integer>();
		// Slots 1 to 15 start empty; the base class clears and rebuilds them from the total
		// announced by the first reception packet.
		for(int i = 1; i <= 15; i++) {
			dadosRecebidos.put(i, null);
		}
	}

	@Override
	public int getComando() {
		return TipoRequisicao.COD_CAPTURAR_TEMPLATE;
	}

	@Override
	public void processar(Pacote pacote) {
		super.processar(pacote);
		// Once the last request packet is confirmed, the command switches to receiving with a
		// fresh checksum count.
		if (getStatus() == FIM_TRANSMISSAO) {
			retransmissoesChecksum = 0;
			setStatus(RECEBENDO);
		}
		if (getStatus() == RECEBENDO) {
			if (pacote instanceof PacoteCapturaTemplate) {
				tratarPacoteCapturaTemplate((PacoteCapturaTemplate) pacote);
			} else if(System.currentTimeMillis() - timeoutBase > timeout.getTimeoutControlador(getComando())) {
				int[] ack = PacoteAck.criarACK(1, 1, PacoteAck.Status.TIMEOUT.getValor());
				respostas.add(new PacoteDeDados(getDispositivo().getEndereco(), ack));
				this.setErro(Erros.COD_TIMEOUT_EXCEDIDO);
			}
		}
	}
	
	private void tratarPacoteCapturaTemplate(PacoteCapturaTemplate pacote) {
		timeoutBase = System.currentTimeMillis();
		if (PacoteCapturaTemplate.Status.DIGITAL_REPETIDA.equals(pacote.getStatus())) {
			this.setErro(pacote.getCodigoErro());
			return;
		} else if (PacoteCapturaTemplate.Status.FALHA_NA_CAPTURA.equals(pacote.getStatus())) {
			this.setErro(pacote.getCodigoErro());
			return;
		}	
		int[] ack = null;
		// A valid OK status gets ACK OK, a bad packet gets CHECKSUM_INVALIDO and is counted, and a
		// valid packet with any other status gets no answer.
		if (pacote.isOk()) {
			if(pacote.getStatus() == PacoteCapturaTemplate.Status.OK) 
				ack = PacoteAck.criarACK(1, 1, PacoteAck.Status.OK.getValor());
		} else {
			retransmissoesChecksum++;			
			ack = PacoteAck.criarACK(1, 1, PacoteAck.Status.CHECKSUM_INVALIDO.getValor());
		}
		if (ack != null) {
			respostas.add(new PacoteDeDados(getDispositivo().getEndereco(), ack));
		}
	}
	
	private int[] getDigital() {
		int[] digital = new int[]{};
		for (Pacote pacote : dadosRecebidos.values()) {
			// TreeMap values come in index order, so the data is joined starting with packet 1;
			// the final value of the joined array is then dropped.
			digital = Utils.merge(digital, pacote.getDados());
		}
		int[] digi = new int[digital.length - 1];
		System.arraycopy(digital, 0, digi, 0, digi.length);
		return digi;
	}

	@Override
	protected void finalizarRecepcao() {
		setFinalizada(new RespostaCapturaTemplate(envio, 0, Utils.IntArrayToStringHex(getDigital(), "")));
	}
	
	@Override
	public void resetComando() {
		// Replaces the restart of the base class, so each path there that would resend from packet
		// 1 ends this capture with a timeout error instead.
		this.setErro(Erros.COD_TIMEOUT_EXCEDIDO);
	}
}
