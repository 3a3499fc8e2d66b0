/*
 * Sends an EnvioUsuario, encoded per device type into the outgoing packets, and lets the
 * PacoteCadastro reply decide success or failure.
 */
package br.com.selnolix.core.xbee.comando;

import br.com.selnolix.core.packet.Pacote;
import br.com.selnolix.core.packet.PacoteCadastro;
import br.com.selnolix.core.pojo.commom.Dispositivo;
import br.com.selnolix.core.pojo.envio.EnvioUsuario;
import br.com.selnolix.core.pojo.resposta.RespostaComando;
import br.com.selnolix.core.util.Conversor;
import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Timeout;

public class CadastroDeUsuario extends Comando {	
	
	public CadastroDeUsuario(Dispositivo dispositivo,
			EnvioUsuario envio, Timeout timeout) {
		super(dispositivo, envio, timeout);
		setDados(Conversor.converterUsuario(envio, dispositivo.getTipoDispositivo()));
	}	
	
	@Override
	public void processar(Pacote pacote) {
		// Only a PacoteCadastro is decided here; ACKs, timeouts and null polls go to the base
		// class.
		if (pacote instanceof PacoteCadastro) {
			PacoteCadastro pacoteCadastro = (PacoteCadastro) pacote;
			if( pacoteCadastro.getStatus().equals(PacoteCadastro.Status.OK) ) {
				setFinalizada(new RespostaComando(envio, 0));
			} else {
				// Any non-OK status stores the device's error code as the response.
				this.setErro(pacoteCadastro.getCodigoErro());
			}
		} else {
			super.processar(pacote);
		}
	}

	@Override
	public int getComando() {
		return TipoRequisicao.COD_CADASTRAR_USUARIO;
	}
}
