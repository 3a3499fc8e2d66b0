/*
 * Decodes an event-download reply into Evento objects, in either the old layout (two-byte current
 * and total packet numbers at indexes 4 to 7, records from index 8) or the new one (one-byte
 * numbers at indexes 3 and 4, records from index 5). Each constructor picks the record width from
 * the leftover length: 16-field records go to the lock decoder and 17-field ones to a controller
 * decoder. The decoders share the posicao field and append to the eventos list. A record that
 * throws while being decoded is dropped with a message, and the loop goes on.
 */
package br.com.selnolix.core.packet;

import br.com.selnolix.core.pojo.commom.Evento;
import br.com.selnolix.core.util.TipoEvento;
import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Comando;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class PacoteEventos extends Pacote {

	private int				pacoteAtual;
	private int				totalPacotes;
	private List<Evento>	eventos	= new ArrayList<Evento>();
	/**
	 * Overwritten by each record the decoders reach, so after parsing it holds the position of the
	 * last record tried, even if that record was then dropped.
	 */
	private long			posicao;

	/**
	 * Big-endian byte weights 2^8, 2^16, 2^24 and 2^32; because they are long, the products below
	 * are long, so five-byte values do not overflow int.
	 */
	public static long		PESO_1	= 256;
	public static long		PESO_2	= 256 * 256;
	public static long		PESO_3	= 16777216;
	public static long		PESO_4	= 4294967296L;

	public PacoteEventos(int[] dados) {
		super(dados);
		// Old layout: packet numbers are two big-endian bytes, e.g. bytes 1 and 4 give 260.
		pacoteAtual = dados[4] * 256;
		pacoteAtual += dados[5];
		totalPacotes = dados[6] * 256;
		totalPacotes += dados[7];

		// descobre o tamanho do evento pelas posicoes que sobraram
		// A leftover that fits both widths, such as sixteen controller records, is taken as 17.
		int numCamposEvento = (dados.length - 9) % 16 == 0 && (dados.length - 9) % 17 != 0 ? 16 : 17;

		if (numCamposEvento == 16) {
			// Old lock records start at index 8, and the 9 leaves out those 8 header bytes plus
			// one trailing byte.
			adicionarEventosFechadura(dados, numCamposEvento, 8, 9);
		} else {
			adicionarEventosControlador(dados, numCamposEvento);
		}
	}

	private void adicionarEventosNovoProtocolo(int[] dados, int numCamposEvento) {
		// Records start at index 5 and 7 bytes lie outside them, e.g. 41 bytes give (41-7)/17 = 2
		// records.
		int qtdeEventos = (dados.length - 7) / numCamposEvento;
		posicao = 0;
		String cpf = "";
		for (int i = 0, j = 5; i < qtdeEventos; i++, j = j + numCamposEvento) {
			try {
				// Record bytes 0 to 3 are the position, big-endian: 0,0,1,2 gives 258.
				posicao = dados[j] * PESO_3 + dados[j + 1] * PESO_2 + dados[j + 2] * PESO_1 + dados[j + 3];

				// Bytes 4 to 8 form one five-byte number, e.g. 12345678909 loses its last two
				// digits to become 123456789, then is zero-padded below to 00123456789.
				cpf = String.valueOf(dados[j + 4] * PESO_4 + dados[j + 5] * PESO_3 + dados[j + 6] * PESO_2 + dados[j + 7] * PESO_1 + dados[j + 8]);

				// remove digitos verificadores
				if (cpf.length() > 2) {
					cpf = cpf.substring(0, cpf.length() - 2);
				}

				while (cpf.length() < 11) {
					cpf = "0" + cpf;
				}

				// The year is byte 11 (high) and byte 12 (low), the month is byte 10 and the day
				// byte 9, then hour, minute and second; out-of-range values make Joda throw, which
				// drops the record.
				DateTime dt = new DateTime(dados[j + 11] * (int) PESO_1 + dados[j + 12],
						dados[j + 10],
						dados[j + 9],
						dados[j + 13],
						dados[j + 14],
						dados[j + 15]);

				TipoEvento tipo = TipoEvento.getTipoEventoControlador(dados[j + 16]);

				eventos.add(new Evento(tipo.name(), tipo.getCodigo(), new Date(dt.getMillis()), posicao, Long.parseLong(cpf)));
			} catch (Exception ex) {
				System.err.println("Evento desprezado.");
			}
		}
	}

	private void adicionarEventosControlador(int[] dados, int numCamposEvento) {
		// Same record layout as the new protocol, but starting at index 8 with 9 bytes outside the
		// records.
		int qtdeEventos = (dados.length - 9) / numCamposEvento;
		posicao = 0;
		String cpf = "";
		for (int i = 0, j = 8; i < qtdeEventos; i++, j = j + numCamposEvento) {
			try {
				posicao = dados[j] * PESO_3 + dados[j + 1] * PESO_2 + dados[j + 2] * PESO_1 + dados[j + 3];

				cpf = String.valueOf(dados[j + 4] * PESO_4 + dados[j + 5] * PESO_3 + dados[j + 6] * PESO_2 + dados[j + 7] * PESO_1 + dados[j + 8]);

				// remove digitos verificadores
				if (cpf.length() > 2) {
					cpf = cpf.substring(0, cpf.length() - 2);
				}

				while (cpf.length() < 11) {
					cpf = "0" + cpf;
				}

				DateTime dt = new DateTime(dados[j + 11] * (int) PESO_1 + dados[j + 12],
						dados[j + 10],
						dados[j + 9],
						dados[j + 13],
						dados[j + 14],
						dados[j + 15]);

				TipoEvento tipo = TipoEvento.getTipoEventoControlador(dados[j + 16]);

				eventos.add(new Evento(tipo.name(), tipo.getCodigo(), new Date(dt.getMillis()), posicao, Long.parseLong(cpf)));
			} catch (Exception ex) {
				ex.printStackTrace();
				System.err.println("Evento desprezado.");
			}
		}
	}

	/**
	 * Lock records have 16 fields: no seconds byte and no check-digit removal, so the event type
	 * sits at offset 15. Records start at inicio, and header plus trailer take cabecalho slots.
	 */
	private void adicionarEventosFechadura(int[] dados, int numCamposEvento, int inicio, int cabecalho) {
		int qtdeEventos = (dados.length - cabecalho) / numCamposEvento;
		posicao = 0;
		String cpf = "";
		for (int i = 0, j = inicio; i < qtdeEventos; i++, j = j + numCamposEvento) {
			try {
				posicao = dados[j] * PESO_3 + dados[j + 1] * PESO_2 + dados[j + 2] * PESO_1 + dados[j + 3];

				cpf = String.valueOf(dados[j + 4] * PESO_4 + dados[j + 5] * PESO_3 + dados[j + 6] * PESO_2 + dados[j + 7] * PESO_1 + dados[j + 8]);

				while (cpf.length() < 11) {
					cpf = "0" + cpf;
				}

				// In the five-argument form, seconds and milliseconds are zero.
				DateTime dt = new DateTime(dados[j + 11] * (int) PESO_1 + dados[j + 12],
						dados[j + 10],
						dados[j + 9],
						dados[j + 13],
						dados[j + 14]);

				TipoEvento tipo = TipoEvento.getTipoEventoFechadura(dados[j + 15]);

				eventos.add(new Evento(tipo.name(), tipo.getCodigo(), new Date(dt.getMillis()), posicao, Long.parseLong(cpf)));
			} catch (Exception ex) {
				System.err.println("Evento desprezado.");
			}
		}
	}

	@Override
	public Integer getCodigoComando() {
		return TipoRequisicao.COD_LEITURA_EVENTOS;
	}

	/**
	 * Position of the last record tried, which differs from getUltimoEvento when that record was
	 * dropped.
	 */
	public long getPosicao() {
		return posicao;
	}

	@Override
	public Comando getComando() {
		return Comando.EVENTOS;
	}

	public int getPacoteAtual() {
		return pacoteAtual;
	}

	public int getTotalDePacotes() {
		return totalPacotes;
	}

	public void setPacoteAtual(int pacoteAtual) {
		this.pacoteAtual = pacoteAtual;
	}

	/**
	 * Stamps every event with the given device identifier and returns the internal list itself, so
	 * callers see and can change this packet's events.
	 */
	public List<Evento> getEventos(String mac) {
		for (Evento evento : eventos) {
			evento.setEquipamento(mac);
		}
		return eventos;
	}

	/**
	 * Position of the last event kept, or -1 when none was decoded.
	 */
	public long getUltimoEvento() {
		long pos = -1;

		if (eventos != null && !eventos.isEmpty()) {
			pos = eventos.get(eventos.size() - 1).getPosicao();
		}

		return pos;
	}

	@Override
	public int getCodigoErro() {
		return 0;
	}

	/**
	 * The flag is not passed on, because the superclass always gets true; events are decoded only
	 * when isOk() holds, and otherwise the list stays empty.
	 */
	public PacoteEventos(int[] dados, boolean novoProtocolo) {
		super(dados, true);
		pacoteAtual = dados[3];
		// The current packet number also becomes the inherited indice.
		indice = pacoteAtual;
		totalPacotes = dados[4];

		if (isOk()) {
			// descobre o tamanho do evento pelas posicoes que sobraram
			int numCamposEvento = (dados.length - 7) % 16 == 0 ? 16 : 17;
			// Unlike the old constructor, any leftover divisible by 16 goes to the lock decoder,
			// even 272.
			if (numCamposEvento == 16) {
				adicionarEventosFechadura(dados, numCamposEvento, 5, 7);
			} else {
				adicionarEventosNovoProtocolo(dados, numCamposEvento);
			}
		}

	}
}
