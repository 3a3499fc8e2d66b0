/*
 * Sends a user deletion to one device and turns its reply into the command's result. An OK
 * PacoteExclusao finishes the command with code 0, any other status reports the packet's error
 * code, and every other packet type goes to the base handling.
 */
package br.com.selnolix.core.xbee.comando;

import br.com.selnolix.core.packet.Pacote;
import br.com.selnolix.core.packet.PacoteExclusao;
import br.com.selnolix.core.pojo.commom.Dispositivo;
import br.com.selnolix.core.pojo.envio.EnvioExclusaoUsuario;
import br.com.selnolix.core.pojo.resposta.RespostaComando;
import br.com.selnolix.core.util.Conversor;
import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Timeout;

public class ExclusaoDeUsuario extends Comando{
	
	public ExclusaoDeUsuario(Dispositivo d, EnvioExclusaoUsuario e, Timeout t) {
		super(d, e, t);

		// The payload depends on the device type, so d must not be null.
		this.setDados(Conversor.converterEnvioExclusao(e, d.getTipoDispositivo()));
	}

	@Override
	public void processar(Pacote p) {
		if (p instanceof PacoteExclusao){

		PacoteExclusao pe = (PacoteExclusao)p;
		// The status must not be null here, since equals is called on it.
		if (pe.getStatus().equals(PacoteExclusao.Status.OK))
		{
			this.setFinalizada(new RespostaComando(this.envio, 0));
		}
		else 
		{
			this.setErro(pe.getCodigoErro());
		}
		}
		else {
			super.processar(p);
		}
	}

	@Override
	public int getComando() {
		return TipoRequisicao.COD_EXCLUSAO_PESSOA;
	}
}
