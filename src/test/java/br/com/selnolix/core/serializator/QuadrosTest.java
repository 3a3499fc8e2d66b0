/*
 * Checks the framing helpers through the serializers and parsers that use them. Old-protocol
 * frames carry a length and an XOR check value, new-protocol frames a length and a two-value sum.
 * Lock user records are cut into blocks of at most 64 values, event packets are split into records
 * by record width, and a TCP connection reads one frame at a time. The record and frame builders
 * here are reused by JanelaTest.
 */
package br.com.selnolix.core.serializator;

import br.com.selnolix.core.packet.Pacote;
import br.com.selnolix.core.packet.PacoteAck;
import br.com.selnolix.core.packet.PacoteEventos;
import br.com.selnolix.core.pojo.commom.Evento;
import br.com.selnolix.core.pojo.commom.FaixaHorario;
import br.com.selnolix.core.pojo.envio.EnvioUsuario;
import br.com.selnolix.core.tcp.Conexao;
import br.com.selnolix.core.util.ConstrutorPacotes;
import br.com.selnolix.core.util.Utils;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The frame helpers of Utils, through the serializers and parsers that use them.
 */
public class QuadrosTest {

	@Test
	public void quadroAntigoTemTamanhoEChecksum() {
		// The length counts from the command up to just before the check value (0xF0, 0, 0, 0, 42
		// is five), and the check value XORs those same values; the int version holds six values
		// ending in 0.
		assertArrayEquals(new byte[] { 2, 0, 5, (byte) 0xF0, 0, 0, 0, 42, (byte) (0xF0 ^ 42) },
				SerializatorTcp.createStreamEventos(41L));
		assertArrayEquals(new int[] { 2, 0, 6, 0xF0, 0, 1, 1, 44, 0, 0xF0 ^ 1 ^ 1 ^ 44 },
				Serializator.createStreamEventos(1, 300, true));
		Pacote ack = ConstrutorPacotes.construir(Serializator.createStreamACK(7));
		assertTrue(ack instanceof PacoteAck);
		assertTrue(ack.isOk());
	}

	@Test
	public void cadastroDaFechaduraEmBlocosDe64() {
		EnvioUsuario u = new EnvioUsuario();
		u.setIdentificador(123);
		u.setNome("José");
		u.setCartaoAtual("998877");
		u.setFaixasDeHorario(Arrays.asList(faixa()));
		int[][] blocos = SerializatorFechadura.createStreamCadastroUsuario(u, 3);
		int[] quadro = new int[0];
		for (int[] bloco : blocos) {
			assertTrue(bloco.length <= 64);
			quadro = Utils.merge(quadro, bloco);
		}
		// The two length values count everything except the start value, the two length values
		// themselves and the check value, hence the length minus four.
		assertEquals(quadro[1] * 256 + quadro[2], quadro.length - 4);
		// Two frames joined in one array are split back into two, and the first still parses as a
		// valid packet.
		int[][] quadros = Utils.repartir(Utils.merge(quadro, Serializator.createStreamACK(0)));
		assertEquals(2, quadros.length);
		Pacote pacote = ConstrutorPacotes.construir(quadros[0]);
		assertTrue(pacote.isOk());
		assertEquals(112, (int) pacote.getCodigoComando());
	}

	private static FaixaHorario faixa() {
		FaixaHorario f = new FaixaHorario();
		f.setDia(1);
		f.setInicio("08:00");
		f.setFim("18:00");
		return f;
	}

	@Test
	public void novoProtocoloSomaEmDoisValores() {
		int[] ack = PacoteAck.criarACK(1, 1, 0);
		// Length 4 is the one data value plus command, index and total; the sum 2+4+5+1+1+0 = 13
		// goes out as the two values 0, 13.
		assertArrayEquals(new int[] { 2, 4, 5, 1, 1, 0, 0, 13 }, ack);
		Pacote pacote = ConstrutorPacotes.construirNovoProtocolo(ack);
		assertTrue(pacote.isOk());
		// Changing the data value without updating the sum makes the frame fail validation.
		ack[5] = 1;
		assertTrue(!Utils.validarPacoteNovoProtocolo(ack));
	}

	/** An event record: position, identifier, date and time (seconds only on a controller), type 0. */
	public static int[] registro(long posicao, boolean fechadura) {
		// Four values of position, five of identifier, six of date and time, then a type of one
		// value for a lock or two for a controller: 16 or 17 values in all.
		int[] r = Utils.merge(Utils.longToIntArray(posicao, 4), Utils.longToIntArray(1234567, 5), new int[] { 12, 12, 7, 234, 10, 30 });
		return Utils.merge(r, fechadura ? new int[] { 0 } : new int[] { 0, 0 });
	}

	/** An old-protocol frame holding one events packet of one. */
	public static int[] quadroDeEventos(int[] registros) {
		return Utils.calcularTamanhoEChecksum(Utils.merge(new int[] { 2, 0, 0, 0xF0, 0, 1, 0, 1 }, registros));
	}

	/** A new-protocol frame: start, length, command, index, total, data and the two-value sum. */
	public static int[] quadroNovo(int comando, int indice, int total, int[] dados) {
		// The length counts the data plus command, index and total, and the sum covers every value
		// before it, start and length included.
		int[] quadro = Utils.merge(new int[] { 2, dados.length + 3, comando, indice, total }, dados);
		long soma = 0;
		for (int v : quadro)
			soma += v;
		return Utils.merge(quadro, Utils.longToIntArray(soma, 2));
	}

	private static long[] posicoes(List<Evento> eventos) {
		return eventos.stream().mapToLong(Evento::getPosicao).toArray();
	}

	@Test
	public void eventosPelaLarguraDoRegistro() {
		// sixteen controller records take 272 values, a multiple of 16 too
		int[] registros = new int[0];
		for (int i = 1; i <= 16; i++)
			registros = Utils.merge(registros, registro(i, false));
		List<Evento> eventos = ((PacoteEventos) ConstrutorPacotes.construir(quadroDeEventos(registros))).getEventos("127.0.0.1");
		assertEquals(16, posicoes(eventos).length);
		assertEquals(16, posicoes(eventos)[15]);
		assertEquals(12345, eventos.get(15).getIdentificador());

		// lock records in a new-protocol packet start after its five header values
		Pacote novo = ConstrutorPacotes.construirNovoProtocolo(quadroNovo(0xF0, 1, 1, Utils.merge(registro(5, true), registro(6, true))));
		// Two 16-value lock records come back in the order they were written.
		assertArrayEquals(new long[] { 5, 6 }, posicoes(((PacoteEventos) novo).getEventos("0013a20040a1b2c3")));
		// A frame of only two values yields null rather than a packet.
		assertNull(ConstrutorPacotes.construirNovoProtocolo(new int[] { 2, 0 }));
	}

	@Test
	public void conexaoLeUmQuadroInteiroPeloTamanho() throws Exception {
		try (ServerSocket servidor = new ServerSocket(0)) {
			Conexao conexao = new Conexao("127.0.0.1", servidor.getLocalPort(), 1f);
			try (Socket dispositivo = servidor.accept()) {
				OutputStream saida = dispositivo.getOutputStream();
				byte[] quadro = SerializatorTcp.createStreamConfigurarHora();
				// Two frames go out in one write, so each recebeBytes must stop at the end given
				// by the frame's length instead of returning all that has arrived.
				saida.write(Utils.merge(quadro, quadro));
				saida.flush();
				assertArrayEquals(quadro, conexao.recebeBytes());
				assertArrayEquals(quadro, conexao.recebeBytes());
			}
			conexao.finalizaConexao();
		}
	}
}
