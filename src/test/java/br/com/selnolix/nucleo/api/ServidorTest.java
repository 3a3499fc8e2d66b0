/*
 * Checks the server's own handling of the socket API against one server process shared by all
 * tests: login and malformed messages, device registration and its files, the list of running
 * commands, unknown commands and devices, and removal of old log files. iniciar creates five log
 * files named by day and keeps only two days of logs, then opens a listening socket that is later
 * registered as a device but never answers. Because the tests share the server and the Simulador,
 * each id is read from simulador.index just before the request it belongs to.
 */
package br.com.selnolix.nucleo.api;

import br.com.selnolix.core.service.CriptografiaService;
import br.com.selnolix.core.util.Simulador;
import br.com.selnolix.core.util.TipoDispositivo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static br.com.selnolix.core.pojo.ValidacaoTest.equipamento;
import static br.com.selnolix.nucleo.api.Cliente.codigo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The socket API's own jobs against the server in its own process.
 */
public class ServidorTest {

	private static ServidorProcesso servidor;
	private static ServerSocket dispositivoMudo;
	private static Simulador simulador = new Simulador(1);

	@BeforeClass
	public static void iniciar() throws Exception {
		Path pasta = Files.createTempDirectory("nucleo");
		Files.createDirectories(pasta.resolve("log"));
		// Five files on consecutive days, the fifth the newest; with numDiasLog at 2 the last test
		// expects the first three removed and the last two kept.
		for (int dia = 1; dia <= 5; dia++)
			Files.createFile(pasta.resolve("log/nucleo.log.2026-12-0" + dia));
		Map<String, String> config = new HashMap<String, String>();
		config.put("numDiasLog", "2");
		servidor = new ServidorProcesso(pasta, config);
		// Accepts connections but never reads or writes, so commands sent to it do not complete.
		dispositivoMudo = new ServerSocket(0);
	}

	@AfterClass
	public static void parar() throws Exception {
		servidor.close();
		dispositivoMudo.close();
	}

	private static Cliente logado() throws Exception {
		return servidor.logado(simulador, false);
	}

	@Test
	public void loginRecusaParErradoComandoAntesDoLoginEMensagemInvalida() throws Exception {
		try (Cliente cliente = servidor.cliente()) {
			// Before login a command gets 142 and a wrong password 141; text that is not JSON gets
			// 140 with no code 4 first, which is why receber is used there. The connection stays
			// usable and the right pair still logs in.
			assertEquals(142, codigo(cliente.comando(simulador.simularListaComandosEmExecucao())));
			assertEquals(141, codigo(cliente.comando(simulador.simularLogin("admin", "errada", false))));
			cliente.enviar("{nao e json}");
			assertEquals(140, codigo(cliente.receber()));
			assertEquals(0, codigo(cliente.comando(simulador.simularLogin("admin", "1234", false))));
		}
	}

	@Test
	public void cadastroDeEquipamentosGravaRecarregaEGuardaAResposta() throws Exception {
		try (Cliente cliente = logado()) {
			// The same address twice, differing only in letter case, is refused with 157.
			String repetido = simulador.simularCadastroEquipamentos(Arrays.asList(
					equipamento("0013A20040A1B2C3", null, TipoDispositivo.TIPO_CATRACA),
					equipamento("0013a20040a1b2c3", null, TipoDispositivo.TIPO_CONTROLADOR)));
			assertEquals(157, codigo(cliente.comando(repetido)));

			// The id the next request will carry; the registration reply must echo it.
			long id = simulador.index;
			JsonObject resposta = cliente.comando(simulador.simularCadastroEquipamentos(Arrays.asList(
					equipamento("127.0.0.1", dispositivoMudo.getLocalPort(), TipoDispositivo.TIPO_CONTROLADOR),
					equipamento("0013A20040A1B2C3", null, TipoDispositivo.TIPO_CATRACA))));
			assertEquals(0, codigo(resposta));
			assertEquals(id, resposta.get("id").getAsLong());

			// eqp.selnolix must not hold the address in plain text, and once decrypted it holds
			// the radio address in lower case.
			String eqp = new String(Files.readAllBytes(servidor.pasta.resolve("eqp.selnolix")));
			assertFalse(eqp.contains("127.0.0.1"));
			assertTrue(CriptografiaService.decrypt(eqp).contains("0013a20040a1b2c3"));
			// the TCP list is reloaded: the hub connects out to the registered device
			dispositivoMudo.setSoTimeout(10000);
			// Reloading the TCP list makes the server connect to the listening socket; accept
			// waits up to 10 s for it.
			dispositivoMudo.accept().close();

			// A status request for the registration's id returns 0 with comando 175, and
			// rpt.selnolix holds a reply with that id; an id never used gets 119.
			JsonObject status = cliente.comando(simulador.simularStatusComando(String.valueOf(id)));
			assertEquals(0, codigo(status));
			assertEquals(175, status.get("comando").getAsInt());
			assertTrue(new String(Files.readAllBytes(servidor.pasta.resolve("rpt.selnolix"))).contains("\"id\":" + id));
			assertEquals(119, codigo(cliente.comando(simulador.simularStatusComando("987654"))));
			// the XBee list is reloaded too, before the next command is read
			assertTrue(servidor.saida().contains("[DISPOSTIVO ADICIONADO 0013a20040a1b2c3]"));
		}
	}

	@Test
	public void listaDeComandosEmProcessamento() throws Exception {
		try (Cliente cliente = logado()) {
			assertEquals(0, codigo(cliente.comando(simulador.simularCadastroEquipamentos(Arrays.asList(
					equipamento("127.0.0.1", dispositivoMudo.getLocalPort(), TipoDispositivo.TIPO_CONTROLADOR))))));
			// The version request below is the next request, so it carries this id.
			long id = simulador.index;
			cliente.enviar(simulador.simularVersao("127.0.0.1"));
			assertEquals(4, codigo(cliente.receber()));
			// The request to the silent device is still running half a second later, so the list
			// holds only it, with code 2.
			Thread.sleep(500);
			JsonObject lista = cliente.comando(simulador.simularListaComandosEmExecucao());
			JsonArray respostas = lista.getAsJsonArray("respostas");
			assertEquals(1, respostas.size());
			assertEquals(id, respostas.get(0).getAsJsonObject().get("id").getAsLong());
			assertEquals(2, codigo(respostas.get(0).getAsJsonObject()));
		}
	}

	@Test
	public void comandoDesconhecidoEEquipamentoNaoCadastrado() throws Exception {
		try (Cliente cliente = logado()) {
			assertEquals(101, codigo(cliente.comando("{\"comando\":999,\"id\":5}")));
			assertEquals(153, codigo(cliente.comando(simulador.simularFormatacao("127.0.0.2"))));
			// two messages in one write, the first with a brace in a string; old firmware takes a
			// numeric identifier only
			cliente.enviar("{\"comando\":999,\"id\":6,\"nome\":\"a}\"}" + simulador.simularExclusao("127.0.0.2", "3", "abc"));
			// Each message gets its own code 4 and then its reply: 101 for the unknown command and
			// 111 for the deletion with a non-numeric identifier.
			for (int codigo : new int[] { 4, 101, 4, 111 })
				assertEquals(codigo, codigo(cliente.receber()));
		}
	}

	@Test
	public void arquivosDeLogAntigosSaoApagados() throws Exception {
		Path log = servidor.pasta.resolve("log");
		// Deletion runs in the server on its own schedule, so the test waits up to 50 × 100 ms = 5
		// s for the third file to go before checking all four.
		for (int i = 0; i < 50 && Files.exists(log.resolve("nucleo.log.2026-12-03")); i++)
			Thread.sleep(100);
		assertFalse(Files.exists(log.resolve("nucleo.log.2026-12-01")));
		assertFalse(Files.exists(log.resolve("nucleo.log.2026-12-03")));
		assertTrue(Files.exists(log.resolve("nucleo.log.2026-12-04")));
		assertTrue(Files.exists(log.resolve("nucleo.log.2026-12-05")));
	}
}
