/*
 * Decodes the reply to a user registration command. The constructors pick the status int from the
 * legacy or newer frame, Status names each device code, and getCodigoErro folds those codes into
 * the shared error codes, with 0 for success.
 */
package br.com.selnolix.core.packet;

import br.com.selnolix.core.util.Erros;
import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Comando;

public class PacoteCadastro extends Pacote {

	private Status status;

	public PacoteCadastro(int[] dados) {
		super(dados);
		// Legacy frames carry the status at dados[4], so at least five ints are needed; newer
		// frames use dados[5], the first payload int.
		this.status = dados.length > 4 ? Status.getStatus(dados[4]) : null;
	}

	public PacoteCadastro(int[] dados, boolean novoProtocolo) {
		super(dados, novoProtocolo);
		this.status = dados.length >= 7 ? Status.getStatus(dados[5]) : null;
	}

	public Integer getCodigoComando() {
		return TipoRequisicao.COD_CADASTRAR_USUARIO;
	}

	@Override
	public Comando getComando() {
		return Comando.CADASTRO_USUARIO;
	}


	public Status getStatus() {
		return status;
	}

	/**
	 * The values are sparse: 7, 26 and anything from 9 to 20 have no constant, and getStatus
	 * returns null for them.
	 */
	public enum Status{

		OK                             ( 0),
		CPF_INVALIDO                   ( 1),
		MATRICULA_REPETIDA             ( 2),
		FALHA_AO_SALVAR                ( 3),
		FALHA_NO_REGISTRO_DE_INCLUSAO  ( 4),
		ESPACO_INSUFICIENTE            ( 5),
		CPF_REPETIDO                   ( 6),
		ESPACO_INSUFICIENTE_PARA_REGISTRO ( 8),
		CPF_INVALIDO_ATUALIZACAO       ( 21),
		CPF_INEXISTENTE_ATUALIZACAO    ( 22),
		MATRICULA_REPETIDA_ATUALIZACAO ( 23),
		ERRO_MEMORIA_ATUALIZACAO       ( 24),
		ESPACO_INSUFICIENTE_ATUALIZACAO( 25),
		ERRO_GERAL_ATUALIZACAO         ( 27),
		PARAMETRO_INVALIDO_DIGITAL     ( 41),
		MODULO_NAO_RESPONDEU           ( 42),
		ERRO_MODULO_BIOMETRICO         ( 43),
		ERRO_GERAL                     (255);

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
		// This throws NullPointerException when status is null. Paired variants share one error
		// code; for example, MATRICULA_REPETIDA (2) and MATRICULA_REPETIDA_ATUALIZACAO (23) both
		// give COD_MATRICULA_REPETIDA, while a repeated CPF maps separately to
		// COD_IDENTIFICADOR_REPETIDO.
		switch (status) {

		// A CPF reported as nonexistent is grouped with invalid ones and returns the
		// invalid-identifier code.
		case CPF_INVALIDO:
		case CPF_INVALIDO_ATUALIZACAO:
		case CPF_INEXISTENTE_ATUALIZACAO:                     return Erros.COD_IDENTIFICADOR_INVALIDO;

		case MATRICULA_REPETIDA:
		case MATRICULA_REPETIDA_ATUALIZACAO:                  return Erros.COD_MATRICULA_REPETIDA;

		case FALHA_AO_SALVAR:
		case FALHA_NO_REGISTRO_DE_INCLUSAO:
		case ERRO_MEMORIA_ATUALIZACAO:                        return Erros.COD_FALHA_MEMORIA;

		case ESPACO_INSUFICIENTE:
		case ESPACO_INSUFICIENTE_PARA_REGISTRO:
		case ESPACO_INSUFICIENTE_ATUALIZACAO:                 return Erros.COD_ESPACO_INSUFICIENTE;

		case CPF_REPETIDO:                                   return Erros.COD_IDENTIFICADOR_REPETIDO;

		case ERRO_GERAL_ATUALIZACAO:
		case ERRO_GERAL:                                      return Erros.COD_ERRO_GERAL;

		case PARAMETRO_INVALIDO_DIGITAL:
		case MODULO_NAO_RESPONDEU:
		case ERRO_MODULO_BIOMETRICO:                          return Erros.COD_ERRO_MODULO_BIOMETRICO;

		case OK:
		default:                                              return 0;
		}
	}
}
