/*
 * Asks one device for its version. After base handling, a PacoteLeituraVersao reply finishes the
 * command with a RespostaLeituraVersao carrying code 0 and the version read from the packet.
 */
package br.com.selnolix.core.xbee.comando;

import br.com.selnolix.core.packet.Pacote;
import br.com.selnolix.core.packet.PacoteLeituraVersao;
import br.com.selnolix.core.pojo.commom.Dispositivo;
import br.com.selnolix.core.pojo.envio.EnvioLeituraVersao;
import br.com.selnolix.core.pojo.resposta.RespostaLeituraVersao;
import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Timeout;

public class LeituraDeVersao extends Comando{
	
	public LeituraDeVersao(Dispositivo d, EnvioLeituraVersao e, Timeout t) {
		super(d, e, t);

		// The request carries no parameters, so the payload is empty.
		this.setDados(new int[] {});
	}

	@Override
	public int getComando() {
		return TipoRequisicao.COD_LEITURA_VERSAO;
	}

	@Override
	public void processar(Pacote p) {
		super.processar(p);
		if (p instanceof PacoteLeituraVersao) {
			this.setFinalizada(new RespostaLeituraVersao(this.envio, 0, ((PacoteLeituraVersao)p).getVersao()));
		}
	}
}
