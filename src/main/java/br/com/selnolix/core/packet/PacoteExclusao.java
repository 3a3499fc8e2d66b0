/*
 * Reads the result of a user-deletion request. The status byte (index 4 in the old layout, 5 in
 * the new) is matched to Status, and getCodigoErro turns that into an Erros code.
 */
package br.com.selnolix.core.packet;

import br.com.selnolix.core.util.Erros;
import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Comando;

/**
 * Pacote para chamadas de exclusão do usuário.
 */
public class PacoteExclusao extends Pacote {

	private Status	status;

	public enum Status {
		// @formatter:off
		OK(0), 
		USUARIO_NAO_ENCONTRADO(1), 
		USUARIO_NAO_ENCONTRADO_NO_MODULO_BIO_BB(0xBB),
		USUARIO_NAO_ENCONTRADO_NO_MODULO_BIO_CC(0xCC),
		USUARIO_NAO_ENCONTRADO_ZL(0x3D),
		ERRO_LER_USUARIO(0x3E), 
		ERRO_OPERACAO(0x3F), 
		ERRO_GERAL_OPERACAO(0x43);
		// @formatter:on

		private int	valor;

		private Status(int status) {
			valor = status;
		}

		public int getValor() {
			return valor;
		}

		/**
		 * Linear search over the constants; a byte that is not listed returns null rather than
		 * throwing.
		 */
		public static Status getStatus(int status) {
			for (Status s : values()) {
				if (s.getValor() == status) {
					return s;
				}
			}
			return null;
		}
	}

	public PacoteExclusao(int[] dados) {
		super(dados);
		status = Status.getStatus(dados[4]);
	}

	public Status getStatus() {
		return status;
	}

	@Override
	public Integer getCodigoComando() {
		return TipoRequisicao.COD_EXCLUSAO_PESSOA;
	}

	@Override
	public Comando getComando() {
		return Comando.EXCLUSAO_USUARIO;
	}

	@Override
	public int getCodigoErro() {

		// An unknown status byte, left as null, counts as success.
		if (status == null) {
			return 0;
		}

		switch (status) {
			case OK:
				return 0;
			// All four not-found variants, e.g. 0xCC, share one not-found code, and the three
			// error statuses share the operation-error code.
			case USUARIO_NAO_ENCONTRADO:
			case USUARIO_NAO_ENCONTRADO_NO_MODULO_BIO_BB:
			case USUARIO_NAO_ENCONTRADO_NO_MODULO_BIO_CC:
			case USUARIO_NAO_ENCONTRADO_ZL:
				return Erros.COD_USUARIO_NAO_ENCONTRADO;
			case ERRO_LER_USUARIO:
				return Erros.COD_ERRO_OPERACAO;
			case ERRO_OPERACAO:
				return Erros.COD_ERRO_OPERACAO;
			case ERRO_GERAL_OPERACAO:
				return Erros.COD_ERRO_OPERACAO;
		}
		return 0;
	}

	public PacoteExclusao(int[] dados, boolean novoProtocolo) {
		super(dados, novoProtocolo);
		status = Status.getStatus(dados[5]);
	}

}
