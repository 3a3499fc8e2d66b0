/*
 * Decodes the reply to a fingerprint template send, taking the status from the legacy or newer
 * frame position and translating it into the shared error codes.
 */
package br.com.selnolix.core.packet;

import br.com.selnolix.core.util.Erros;
import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Comando;

public class PacoteDigital extends Pacote {

	private Status status;

	public PacoteDigital(int[] dados) {
		super(dados);
		// The positions match the other packet types, dados[4] in legacy frames and dados[5] in
		// newer ones; unknown codes leave status null.
		this.status = dados.length > 4 ? Status.getStatus(dados[4]) : null;
	}

	public PacoteDigital(int[] dados, boolean novoProtocolo) {
		super(dados, novoProtocolo);
		this.status = dados.length >= 7 ? Status.getStatus(dados[5]) : null;
	}

	public Integer getCodigoComando() {
		return TipoRequisicao.COD_ENVIAR_TEMPLATE;
	}

	@Override
	public Comando getComando() {
		return Comando.ENVIO_DIGITAL;
	}

	public Status getStatus() {
		return status;
	}

	public enum Status{

		OK                               ( 0),
		ERRO_NA_OPERACAO                 ( 1),
		USUARIO_NAO_CADASTRADO           ( 14),
		USUARIO_NAO_CADASTRADO_CONTROLADOR(81),
		PARAMETROS_INVALIDOS             ( 82),
		ERRO_LEITURA_MOD_BIO             ( 83),
		ERRO_GRAVACAO_MOD_BIO            ( 84);

		private int valor;

		Status(int status){ this.valor = status;}

		public static Status getStatus(int valor){
			for(Status status: Status.values())
				if(status.getValor() == valor)
					return status;
			return null;
		}

		public int getValor() {
			return valor;
		}
	}

	@Override
	public int getCodigoErro() {
		// status must not be null, or the switch throws NullPointerException. Both
		// unregistered-user codes, 14 and 81, give COD_USUARIO_NAO_CADASTRADO, and every other
		// failure, including a generic operation error, is reported as a biometric module error.
		switch (status) {

		case ERRO_NA_OPERACAO:
		case PARAMETROS_INVALIDOS:
		case ERRO_LEITURA_MOD_BIO:
		case ERRO_GRAVACAO_MOD_BIO:                     return Erros.COD_ERRO_MODULO_BIOMETRICO;

		case USUARIO_NAO_CADASTRADO:
		case USUARIO_NAO_CADASTRADO_CONTROLADOR:        return Erros.COD_USUARIO_NAO_CADASTRADO;

		case OK:
		default:                                        return 0;
		}
	}
}
