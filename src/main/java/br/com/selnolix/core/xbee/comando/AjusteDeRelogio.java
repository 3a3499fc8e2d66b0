/*
 * Builds a clock-adjust command whose payload comes from Conversor.converterHora(), and reads the
 * PacoteHora reply from the device.
 */
package br.com.selnolix.core.xbee.comando;

import br.com.selnolix.core.packet.Pacote;
import br.com.selnolix.core.packet.PacoteHora;
import br.com.selnolix.core.pojo.commom.Dispositivo;
import br.com.selnolix.core.pojo.envio.EnvioAjusteRelogio;
import br.com.selnolix.core.pojo.resposta.RespostaComando;
import br.com.selnolix.core.util.Conversor;
import br.com.selnolix.core.util.Erros;
import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Timeout;

public class AjusteDeRelogio extends Comando {

	public AjusteDeRelogio(Dispositivo dispositivo, EnvioAjusteRelogio envio, Timeout timeout) {
		super(dispositivo, envio, timeout);
		setDados(Conversor.converterHora());
	}

	@Override
	public int getComando() {
		return TipoRequisicao.COD_AJUSTAR_HORA;
	}
	
	@Override
	public void processar(Pacote pacote) {
		// The base handling runs first for every packet, so ACKs and timeouts of the outgoing
		// packets are processed even when a PacoteHora arrives.
		super.processar(pacote);
		if (pacote instanceof PacoteHora) {
			PacoteHora pacoteHora = (PacoteHora) pacote;
			// OK finishes with code 0, ERRO reports the device's own error code, and any other
			// status falls back to COD_ERRO_OPERACAO.
			if (pacoteHora.getStatusComando().equals(PacoteHora.Status.OK) ) {
				setFinalizada(new RespostaComando(envio, 0));
			} else if (pacoteHora.getStatusComando().equals(PacoteHora.Status.ERRO)) {	
				this.setErro(pacoteHora.getCodigoErro());
			} else {
				this.setErro(Erros.COD_ERRO_OPERACAO);
			}
		}
	}
}
