/*
 * Builds a version string by passing payload bytes through Utils.intToStringHex and concatenating
 * the results in order.
 */
package br.com.selnolix.core.packet;

import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Comando;
import br.com.selnolix.core.util.Utils;

public class PacoteLeituraVersao extends Pacote {

	private String	versao	= "";

	public PacoteLeituraVersao(int[] dados) {
		super(dados);
		// Old layout: from index 4 up to but not including the last byte, so a five-byte packet
		// gives an empty string.
		for (int i = 4; i < dados.length - 1; i++) {
			versao += Utils.intToStringHex(dados[i]);
		}
	}

	public PacoteLeituraVersao(int[] dados, boolean novoProtocolo) {
		super(dados, novoProtocolo);
		// New layout: from index 5, leaving out the last two bytes.
		for (int i = 5; i < dados.length - 2; i++) {
			versao += Utils.intToStringHex(dados[i]);
		}
	}

	@Override
	public Integer getCodigoComando() {
		return TipoRequisicao.COD_LEITURA_VERSAO;
	}

	@Override
	public Comando getComando() {
		return Comando.LER_VERSAO_FIRMWARE;
	}

	public String getVersao() {
		return versao;
	}

	@Override
	public int getCodigoErro() {
		return 0;
	}
}
