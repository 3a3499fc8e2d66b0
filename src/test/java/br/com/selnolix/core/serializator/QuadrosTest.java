package br.com.selnolix.core.serializator;

import br.com.selnolix.core.packet.Pacote;
import br.com.selnolix.core.packet.PacoteAck;
import br.com.selnolix.core.pojo.commom.FaixaHorario;
import br.com.selnolix.core.pojo.envio.EnvioUsuario;
import br.com.selnolix.core.tcp.Conexao;
import br.com.selnolix.core.util.ConstrutorPacotes;
import br.com.selnolix.core.util.Utils;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The frame helpers of Utils, through the serializers and parsers that use them.
 */
public class QuadrosTest {

	@Test
	public void quadroAntigoTemTamanhoEChecksum() {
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
		assertEquals(quadro[1] * 256 + quadro[2], quadro.length - 4);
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
		assertArrayEquals(new int[] { 2, 4, 5, 1, 1, 0, 0, 13 }, ack);
		Pacote pacote = ConstrutorPacotes.construirNovoProtocolo(ack);
		assertTrue(pacote.isOk());
		ack[5] = 1;
		assertTrue(!Utils.vcalidarPacoteNovoProtocolo(ack));
	}

	@Test
	public void conexaoLeUmQuadroInteiroPeloTamanho() throws Exception {
		try (ServerSocket servidor = new ServerSocket(0)) {
			Conexao conexao = new Conexao("127.0.0.1", servidor.getLocalPort(), 1f);
			try (Socket dispositivo = servidor.accept()) {
				OutputStream saida = dispositivo.getOutputStream();
				byte[] quadro = SerializatorTcp.createStreamConfigurarHora();
				saida.write(Utils.merge(quadro, quadro));
				saida.flush();
				assertArrayEquals(quadro, conexao.recebeBytes());
				assertArrayEquals(quadro, conexao.recebeBytes());
			}
			conexao.finalizaConexao();
		}
	}
}
