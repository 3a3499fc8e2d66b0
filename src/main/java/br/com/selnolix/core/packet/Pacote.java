/*
 * Decodes a raw reply frame into a length and an integrity flag, plus packet index, total and
 * payload in the newer protocol. Subclasses supply the command identity, status and error mapping.
 * The legacy constructor does not assign dados.
 */
package br.com.selnolix.core.packet;

import br.com.selnolix.core.util.enumerator.Comando;
import br.com.selnolix.core.util.Utils;

public abstract class Pacote {

	protected int[] dados;

	protected int indice;

	protected Integer tamanho;

	protected Boolean integro;

	private int totalPacotes;

	public Pacote(int[] dados) {

		if (dados.length < 4) {
			tamanho = 0;
			integro = false;
			return;
		}

		// The length spans two ints, high one first: dados[1]=1 and dados[2]=4 give 260.
		tamanho = dados[1] * 256;
		tamanho = tamanho + dados[2];

		int checksum = dados[3];

		for (int i = 4; i < (dados.length - 1); i++)
			checksum = checksum ^ (char) dados[i];

		// The checksum is the XOR of every int from index 3 up to the one before last; a final int
		// of 0 is also accepted as intact.
		integro = checksum == dados[dados.length - 1] || dados[dados.length - 1] == 0;
	}

	public Pacote(int[] dados, boolean novoProtocolo) {

		if (dados.length < 7) {
			tamanho = 0;
			integro = false;
			this.dados = new int[0];
			return;
		}

		tamanho = dados[1];

		integro = Utils.validarPacoteNovoProtocolo(dados);

		indice = dados[3];
		totalPacotes = dados[4];

		// This keeps dados[5] through dados[length-3], so a 10-int frame yields three payload
		// ints.
		this.dados = new int[dados.length - 7];

		System.arraycopy(dados, 5, this.dados, 0, this.dados.length);
	}

	public int[] getDados() { return dados;	}

	public Integer getTamanho() { return tamanho; }

	public Boolean isOk() { return integro; }

	public abstract Integer getCodigoComando();

	public abstract Comando getComando();

	public int getIndice() {
		return indice;
	}

	public int getTotalPacotes() {
		return totalPacotes;
	}

	public abstract int getCodigoErro();
}
