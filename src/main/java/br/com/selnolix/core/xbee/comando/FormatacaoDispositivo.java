/*
 * Sends a reset to one device with a fixed text payload, converted to ints, and finishes when a
 * PacoteReset reply arrives.
 */
package br.com.selnolix.core.xbee.comando;

import br.com.selnolix.core.packet.Pacote;
import br.com.selnolix.core.packet.PacoteReset;
import br.com.selnolix.core.pojo.commom.Dispositivo;
import br.com.selnolix.core.pojo.envio.EnvioFormatacao;
import br.com.selnolix.core.pojo.resposta.RespostaComando;
import br.com.selnolix.core.util.Conversor;
import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Timeout;

public class FormatacaoDispositivo extends Comando {
	
	public FormatacaoDispositivo(Dispositivo d, EnvioFormatacao e, Timeout t) {
		super(d, e, t);

		this.setDados(Conversor.toIntArray("rwzlockcomp"));
	}
	
	@Override
	public int getComando() {
		return TipoRequisicao.COD_RESET;
	}

	@Override
	public void processar(Pacote p) {
		// Base handling runs first for every packet. After that, OK finishes with code 0, ERRO
		// reports the packet's error code, and any other status leaves the command waiting.
		super.processar(p);
		if (p instanceof PacoteReset)
		{
			PacoteReset pr = (PacoteReset)p;
			if (pr.getStatus().equals(PacoteReset.Status.OK))
			{
				this.setFinalizada(new RespostaComando(this.envio, 0));
			}
			else if (pr.getStatus().equals(PacoteReset.Status.ERRO)) {
				this.setErro(p.getCodigoErro());
			}			
		}
	}	
}
