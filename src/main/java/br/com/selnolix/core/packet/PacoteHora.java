/*
 * Reads the reply to a set-time request. The old layout takes the status from index 4 and keeps it
 * both raw and as a Status, while the new layout fills only the Status, from index 5.
 */
package br.com.selnolix.core.packet;

import br.com.selnolix.core.util.Erros;
import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Comando;

public class PacoteHora extends Pacote {

	private int		status;
	private Status	statusComando;

	public enum Status {
		// @formatter:off
		OK(0), ERRO(1), PEDIDO_HORA(0xFF);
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

	public PacoteHora(int[] dados) {
		super(dados);

		if (dados.length == 5) {
			// pacote sem byte de status: tratado como pedido de hora
			status = Status.PEDIDO_HORA.getValor();
		} else {
			status = dados[4];
		}

		statusComando = Status.getStatus(status);
	}

	@Override
	public Integer getCodigoComando() {
		return TipoRequisicao.COD_AJUSTAR_HORA;
	}

	@Override
	public Comando getComando() {
		return Comando.PEDIDO_HORA;
	}

	/**
	 * Raw byte from the old layout; packets built with the new-layout constructor leave it at 0.
	 */
	public int getStatus() {
		return status;
	}

	public PacoteHora(int[] dados, boolean novoProtocolo) {
		super(dados, novoProtocolo);
		statusComando = Status.getStatus(dados[5]);
	}

	public Status getStatusComando() {
		return statusComando;
	}

	@Override
	public int getCodigoErro() {

		// Unknown bytes map to null and, like a time request, count as success.
		if (statusComando == null) {
			return 0;
		}
		switch (statusComando) {
			case OK:
			case PEDIDO_HORA:
				return 0;
			case ERRO:
				return Erros.COD_ERRO_OPERACAO;
		}
		return 0;
	}

}
