/*
 * Reads the status of an acknowledgement packet, maps it to an error code and builds outgoing
 * acknowledgement frames with an appended checksum.
 */
package br.com.selnolix.core.packet;

import br.com.selnolix.core.util.Erros;
import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Comando;
import br.com.selnolix.core.util.Utils;

public class PacoteAck extends Pacote{

	private Status status;

	public PacoteAck(int[] dados) {
		super(dados);
		// In the legacy frame the status is the int just before the last one; in the newer frame
		// it is dados[5].
		this.status = dados.length >= 4 ? Status.getStatus(dados[dados.length-2]) : null;
	}

	public PacoteAck(int[] dados, boolean novoProtocolo) {
		super(dados, novoProtocolo);
		this.status = dados.length >= 7 ? Status.getStatus(dados[5]) : null;
	}

	public Integer getCodigoComando() {
		return TipoRequisicao.COD_ACK;
	}

	public Comando getComando() {
		return Comando.ACK;
	}

	public Status getStatus() {
		return status;
	}

	@Override
	public int getIndice() {
		return indice;
	}

	public void setIndice(int indice) {
		this.indice = indice;
	}

	public static int[] criarACK(int indice, int total, int status){

		// The checksum is the sum of the absolute values of these six ints, split by Utils into
		// two ints and appended. For indice 1, total 1 and status 0 the sum is 2+4+5+1+1+0=13,
		// giving an eight-int frame.
		int[] ack = {2, 4, 5, indice, total, status};

		Long sum = 0L;

		for(int i: ack)
			sum += Utils.absolutValue(i);

		int[] checksum = Utils.longToIntArray(sum, 2);

		ack = Utils.merge(ack, checksum);

		return ack;
	}

	public enum Status{

		OK                    ( 0),
		CHECKSUM_INVALIDO     ( 1),
		ERRO_NA_OPERACAO      ( 2),
		COMANDO_DESCONHECIDO  ( 3),
		TIMEOUT               ( 4),
		PACOTE_NAO_RECEBIDO   ( 5),
		FIM_DE_TRANSMISSAO    (255);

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
		// status must be non-null, because switching on a null enum throws NullPointerException,
		// which happens for short frames or unknown codes such as 6. OK, missing-packet and
		// end-of-transmission all give 0.
		switch (status) {
		case CHECKSUM_INVALIDO:                  return Erros.COD_ERRO_COMUNICACAO;
		case COMANDO_DESCONHECIDO:               return Erros.COD_COMANDO_DESCONHECIDO;
		case ERRO_NA_OPERACAO:                   return Erros.COD_ERRO_OPERACAO;
		case TIMEOUT:                            return Erros.COD_TIMEOUT_EXCEDIDO;
		case OK:
		case PACOTE_NAO_RECEBIDO:
		case FIM_DE_TRANSMISSAO:
		default:                                 return 0;
		}
	}
}
