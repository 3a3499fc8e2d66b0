/*
 * Carries a radio test reply; the old layout reads a repetition count from index 4 and an index
 * from index 5.
 */
package br.com.selnolix.core.packet;

import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Comando;

public class PacoteTesteXBEE extends Pacote {

	private int	repeticao;
	/**
	 * This private field hides Pacote's own indice, so the overriding getIndice returns the byte
	 * read here.
	 */
	private int	indice;

	public PacoteTesteXBEE(int[] dados) {
		super(dados);
		repeticao = dados[4];
		indice = dados[5];
	}

	public PacoteTesteXBEE(int[] dados, boolean novoProtocolo) {
		// Reads neither byte, so both values stay 0.
		super(dados, novoProtocolo);
	}

	@Override
	public Integer getCodigoComando() {
		return TipoRequisicao.COD_TESTES_XBEE;
	}

	@Override
	public Comando getComando() {
		return Comando.PACOTE_TESTES_XBEE;
	}

	public int getRepeticao() {
		return repeticao;
	}
	
	@Override
	public int getIndice() {
		return indice;
	}

	@Override
	public int getCodigoErro() {
		return 0;
	}
}
