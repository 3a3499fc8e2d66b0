/*
 * Reads the reply to a reset request, which maps to the FORMATACAO command. Its status byte
 * becomes OK or ERRO, or null for any other value.
 */
package br.com.selnolix.core.packet;

import br.com.selnolix.core.util.Erros;
import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Comando;

public class PacoteReset extends Pacote {

	private Status	status;

	public enum Status {
		// @formatter:off
		OK(0), ERRO(1);
		// @formatter:on

		private int	valor;

		private Status(int status) {
			valor = status;
		}

		public int getValor() {
			return valor;
		}

		public static Status getStatus(int status) {
			for (Status s : values()) {
				if (s.getValor() == status) {
					return s;
				}
			}
			return null;
		}
	}

	/**
	 * Old layout, as a TCP device answers: the status byte is at index 4.
	 */
	public PacoteReset(int[] dados) {
		super(dados);
		status = Status.getStatus(dados[4]);
	}

	/**
	 * New layout: the status byte is at index 5.
	 */
	public PacoteReset(int[] dados, boolean novoProtocolo) {
		super(dados, novoProtocolo);
		status = Status.getStatus(dados[5]);
	}

	@Override
	public Comando getComando() {
		return Comando.FORMATACAO;
	}

	@Override
	public Integer getCodigoComando() {
		return TipoRequisicao.COD_RESET;
	}

	@Override
	public int getCodigoErro() {

		// A null status, from a byte that is not listed, is treated as success just like OK; only
		// ERRO yields the operation-error code.
		if (status == null) {
			return 0;
		}

		switch (status) {
			case OK:
				return 0;
			case ERRO:
				return Erros.COD_ERRO_OPERACAO;
		}
		return 0;
	}

	public Status getStatus() {
		return status;
	}
}
