/*
 * Sends a signal power reading through the coordinator and logs the replies. The command sends one
 * fixed PacoteLeituraPotencia and finishes as soon as it is processed on a link that is not
 * offline. Replies come later through tratarRespostaLeituraPotencia, which matches each reply by
 * MAC to a device in the shared waiting map and logs its level. Nothing else is stored.
 */
package br.com.selnolix.core.xbee.comando;

import br.com.selnolix.core.packet.Pacote;
import br.com.selnolix.core.pojo.commom.Dispositivo;
import br.com.selnolix.core.pojo.commom.Envio;
import br.com.selnolix.core.pojo.resposta.RespostaComando;
import br.com.selnolix.core.service.EquipamentoService;
import br.com.selnolix.core.util.Erros;
import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Timeout;
import br.com.selnolix.core.util.Utils;
import br.com.selnolix.core.xbee.USB;
import br.com.selnolix.core.xbee.pacote.PacoteLeituraPotencia;

import java.util.concurrent.ConcurrentHashMap;

public class TesteDePotencia extends Comando {
	public TesteDePotencia(Dispositivo d, Envio e, Timeout t) {
		super(d, e, t);

		this.setDados(null);
	}
	
	@Override
	public int getComando() {
		return TipoRequisicao.COD_LEITURA_POTENCIA;
	}

	@Override
	public void processar(Pacote p) {
		// Only the USB link state decides the result; the reply is handled by
		// tratarRespostaLeituraPotencia.
		if (USB.getStatus() == USB.OFFLINE){
			this.setErro(Erros.COD_COORDENADOR_OFFLINE);
		}
		else{
			this.setFinalizada(new RespostaComando(this.envio, 0));
		}
	}

	@Override
	public void setDados(int[] dados) {
		this.dadosEnviados.put(1, new PacoteLeituraPotencia());
	}

	public static void tratarRespostaLeituraPotencia(PacoteLeituraPotencia pacoteRespostaLeituraPotencia, ConcurrentHashMap<String, Dispositivo> listaDeAguardados, EquipamentoService dispositivoService) {
		Dispositivo d = listaDeAguardados.get(pacoteRespostaLeituraPotencia.getMac());
			
		// Falls back to the uppercase form of the MAC; a MAC found under neither key is ignored.
		if (d==null){
			d = listaDeAguardados.get(pacoteRespostaLeituraPotencia.getMac().toUpperCase());
		}
		
		if (d != null) {
			// The reply data is read as one hex number and logged as negative dB, e.g. if the text
			// is "2a" it parses to 42 and logs "-42dB".
			String aux = Utils.IntArrayToStringHex(pacoteRespostaLeituraPotencia.getDados(), "");
			Integer convAux = Integer.parseInt(aux,16);
			log("[RESPOSTA POTENCIA de " + d.getEndereco() + ": -"+convAux+"dB]");
		}
	}

	
}
