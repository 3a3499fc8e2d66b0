/*
 * Stands for a reply that matches no known command: it has no command or command code and always
 * reports error -1.
 */
package br.com.selnolix.core.packet;

import br.com.selnolix.core.util.enumerator.Comando;

public class PacoteProtocoloInvalido extends Pacote {

	public PacoteProtocoloInvalido(int[] dados) {
		super(dados);
	}

	@Override
	public Integer getCodigoComando() {
		return null;
	}

	@Override
	public Comando getComando() {
		return null;
	}

	@Override
	public int getCodigoErro() {
		return -1;
	}

}
