/*
 * Sends an EnvioDigitalPanico, encoded by Conversor for the target's device type, and finishes on
 * the PacoteDigital reply from the device.
 */
package br.com.selnolix.core.xbee.comando;

import br.com.selnolix.core.packet.Pacote;
import br.com.selnolix.core.packet.PacoteDigital;
import br.com.selnolix.core.pojo.commom.Dispositivo;
import br.com.selnolix.core.pojo.envio.EnvioDigitalPanico;
import br.com.selnolix.core.pojo.resposta.RespostaComando;
import br.com.selnolix.core.util.Conversor;
import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Timeout;

public class CadastroDeTemplate extends Comando {	
	
	public CadastroDeTemplate(Dispositivo dispositivo, EnvioDigitalPanico envio, Timeout timeout) {
		super(dispositivo, envio, timeout);
		setDados(Conversor.converterEnvioDigitalPanico(envio, dispositivo.getTipoDispositivo()));
	}	
	
	@Override
	public int getComando() {
		return TipoRequisicao.COD_ENVIAR_TEMPLATE;
	}

	@Override
	public void processar(Pacote pacote) {
		// A PacoteDigital is handled only here and never reaches the base class; every other
		// packet, including ACKs and the null of an idle poll, goes to Comando.processar.
		if (pacote instanceof PacoteDigital) {
			PacoteDigital pacoteCadastroDigital = (PacoteDigital) pacote;
			if( pacoteCadastroDigital.getStatus().equals(PacoteDigital.Status.OK) ) {
				setFinalizada(new RespostaComando(envio, 0));
			} else {
				this.setErro(pacoteCadastroDigital.getCodigoErro());
			}
		} else {
			super.processar(pacote);
		}
	}	
		
}
