/*
 * Sends each device command over TCP through the server process and checks both the reply codes
 * and what the device processes print. iniciar starts stubs/tcp/DispositivoTcp.java twice, as
 * controller and as turnstile, opens a listening socket on a third loopback address that never
 * answers, starts the server and registers all three. Tests share the server, the devices and one
 * Simulador, so users and events added by one test stay for the others, while each test logs in
 * its own client. The template and fingerprint builders give the exact strings that capture and
 * panic requests carry.
 */
package br.com.selnolix.nucleo.api;

import br.com.selnolix.core.pojo.commom.Digital;
import br.com.selnolix.core.pojo.commom.FaixaHorario;
import br.com.selnolix.core.pojo.commom.PeriodoAcesso;
import br.com.selnolix.core.util.Simulador;
import br.com.selnolix.core.util.TipoDispositivo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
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
import static org.junit.Assert.fail;

/**
 * Every device command over TCP: the server, a controller and a turnstile stand-in (stubs/tcp), and
 * a device that never answers.
 */
public class TcpTest {

	/**
	 * Three loopback addresses, so the server tells the devices apart by address; MUDO's socket is
	 * bound to its own address below.
	 */
	static final String CONTROLADOR = "127.0.0.1", CATRACA = "127.0.0.2", MUDO = "127.0.0.3";
	static final String TEMPLATE = template('A');

	private static ServidorProcesso servidor;
	private static ProcessoStub controlador, catraca;
	private static ServerSocket mudo;
	private static Simulador simulador = new Simulador(100);

	/**
	 * 803 pairs of c and a hex digit cycling 0 to F, 1606 characters in all; template('A') starts
	 * A0A1…AF and then wraps back to A0.
	 */
	static String template(char c) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 803; i++)
			sb.append(c).append(Integer.toHexString(i % 16).toUpperCase());
		return sb.toString();
	}

	static Digital digital() {
		Digital d = new Digital();
		// Split at 806, so template1 gets 806 characters and template2 the remaining 800.
		d.setTemplate1(template('B').substring(0, 806));
		d.setTemplate2(template('B').substring(806));
		return d;
	}

	@BeforeClass
	public static void iniciar() throws Exception {
		int portaControlador = ServidorProcesso.portaLivre(), portaCatraca = ServidorProcesso.portaLivre();
		// Arguments are port, role, version, the template the device returns on capture, and its
		// address; the constructor waits for its "pronto" line.
		controlador = ProcessoStub.java("stubs/tcp/DispositivoTcp.java", portaControlador, "controlador", "0105", TEMPLATE, CONTROLADOR);
		catraca = ProcessoStub.java("stubs/tcp/DispositivoTcp.java", portaCatraca, "catraca", "0203", TEMPLATE, CATRACA);
		mudo = new ServerSocket(0, 10, InetAddress.getByName(MUDO));
		Map<String, String> config = new HashMap<String, String>();
		// With timeoutVersao at 2, the version request to MUDO ends with 116 before the client's
		// own read timeout.
		config.put("timeoutVersao", "2");
		servidor = new ServidorProcesso(Files.createTempDirectory("nucleo"), config);
		try (Cliente cliente = logado(false)) {
			assertEquals(0, codigo(cliente.comando(simulador.simularCadastroEquipamentos(Arrays.asList(
					equipamento(CONTROLADOR, portaControlador, TipoDispositivo.TIPO_CONTROLADOR),
					equipamento(CATRACA, portaCatraca, TipoDispositivo.TIPO_CATRACA),
					equipamento(MUDO, mudo.getLocalPort(), TipoDispositivo.TIPO_CONTROLADOR))))));
		}
	}

	@AfterClass
	public static void parar() throws Exception {
		servidor.close();
		controlador.close();
		catraca.close();
		mudo.close();
	}

	static Cliente logado(boolean eventos) throws Exception {
		return servidor.logado(simulador, eventos);
	}

	static String usuario(String id, String nome, String cartao) {
		// Access on day 1 from 08:00 to 18:00, within a period from now to 86 400 000 ms (24 h)
		// later; the values 1234 and 4321 follow the card.
		FaixaHorario faixa = new FaixaHorario();
		faixa.setDia(1);
		faixa.setInicio("08:00");
		faixa.setFim("18:00");
		PeriodoAcesso periodo = new PeriodoAcesso();
		periodo.setInicio(new Date());
		periodo.setFim(new Date(System.currentTimeMillis() + 86400000L));
		return simulador.simularUsuario(CONTROLADOR, "4", id, nome, cartao, null, "1234", "4321", periodo,
				Arrays.asList(faixa), null, false, "0", false);
	}

	@Test
	public void cadastroDeUsuario() throws Exception {
		try (Cliente cliente = logado(false)) {
			// A name too long for the device is refused with 175 and never reaches it, which disse
			// checks after the accepted user; the trailing space keeps ids such as 99 from
			// matching.
			assertEquals(175, codigo(cliente.comando(usuario("9", "Nome grande demais para o campo", "77"))));
			assertEquals(0, codigo(cliente.comando(usuario("123", "Ana", "5566"))));
			assertEquals("usuario 123 cadastrado com 0 digitais", controlador.esperar("usuario 123"));
			assertFalse(controlador.disse("usuario 9 "));
		}
	}

	@Test
	public void digitalDePanico() throws Exception {
		try (Cliente cliente = logado(false)) {
			assertEquals(0, codigo(cliente.comando(usuario("124", "Bia", "5567"))));
			assertEquals(0, codigo(cliente.comando(simulador.simularPanico(CONTROLADOR, "124", digital()))));
			controlador.esperar("digital de panico do usuario 124");
		}
	}

	@Test
	public void exclusaoDeUsuario() throws Exception {
		try (Cliente cliente = logado(false)) {
			assertEquals(0, codigo(cliente.comando(usuario("125", "Caio", "5568"))));
			assertEquals(0, codigo(cliente.comando(simulador.simularExclusao(CONTROLADOR, "4", "5568"))));
			controlador.esperar("usuario 125 excluido");
			// Deleting by a card that no user has gets 118.
			assertEquals(118, codigo(cliente.comando(simulador.simularExclusao(CONTROLADOR, "4", "9999"))));
		}
	}

	@Test
	public void capturaDeTemplate() throws Exception {
		try (Cliente cliente = logado(false)) {
			JsonObject resposta = cliente.comando(simulador.simularCapturaTemplate(CONTROLADOR));
			assertEquals(0, codigo(resposta));
			JsonObject digital = resposta.getAsJsonObject("digital");
			assertEquals(TEMPLATE, digital.get("template1").getAsString() + digital.get("template2").getAsString());
		}
	}

	@Test
	public void ajusteDeRelogioEPedidoDoDispositivo() throws Exception {
		try (Cliente cliente = logado(false)) {
			assertEquals(0, codigo(cliente.comando(simulador.simularHora(CONTROLADOR))));
			String relogio = controlador.esperar("relogio ");
			// The line is "relogio " followed by a LocalDateTime, so substring(8) is the time set
			// on the device, which must be within 60 s of now.
			long diferenca = Duration.between(LocalDateTime.parse(relogio.substring(8)), LocalDateTime.now()).abs().getSeconds();
			assertTrue(relogio, diferenca < 60);
			// The hora order makes the device ask for the time itself, and the server sets its
			// clock again.
			controlador.ordem("hora");
			controlador.esperar("relogio ");
		}
	}

	@Test
	public void leituraDeEventos() throws Exception {
		for (int i = 0; i < 25; i++)
			controlador.ordem("evento 123 0");
		controlador.esperar("evento 25");
		try (Cliente cliente = logado(false)) {
			// 25 events were queued and the request starts after position 2, so positions 3 to 25
			// come back, 23 events, as parts of 10, 10 and 3, each with code 2, then a closing 0;
			// every event carries identifier 123 and LIBERACAO from the order "evento 123 0".
			cliente.enviar(simulador.simularPedidoEvento(CONTROLADOR, 2L));
			assertEquals(4, codigo(cliente.receber()));
			long esperada = 3;
			for (int tamanho : new int[] { 10, 10, 3 }) {
				JsonObject parte = cliente.receber();
				assertEquals(2, codigo(parte));
				JsonArray eventos = parte.getAsJsonArray("eventos");
				assertEquals(tamanho, eventos.size());
				for (int i = 0; i < tamanho; i++) {
					JsonObject evento = eventos.get(i).getAsJsonObject();
					assertEquals(esperada++, evento.get("posicao").getAsLong());
					assertEquals(123, evento.get("identificador").getAsLong());
					assertEquals("LIBERACAO", evento.get("evento").getAsString());
				}
			}
			assertEquals(0, codigo(cliente.receber()));
		}
	}

	@Test
	public void leituraDeVersao() throws Exception {
		try (Cliente cliente = logado(false)) {
			JsonObject resposta = cliente.comando(simulador.simularVersao(CONTROLADOR));
			assertEquals(0, codigo(resposta));
			assertEquals("0105", resposta.get("versao").getAsString());
		}
	}

	@Test
	public void formatacao() throws Exception {
		try (Cliente cliente = logado(false)) {
			assertEquals(0, codigo(cliente.comando(usuario("126", "Davi", "5569"))));
			assertEquals(0, codigo(cliente.comando(simulador.simularFormatacao(CONTROLADOR))));
			controlador.esperar("formatado");
		}
	}

	@Test
	public void configuracaoDeCatraca() throws Exception {
		try (Cliente cliente = logado(false)) {
			// Values 2 and 2 reach the turnstile, which prints "catraca configurada 18"; the same
			// request to the controller gets 166.
			assertEquals(0, codigo(cliente.comando(simulador.simularConfiguracaoCatraca(CATRACA, "2", "2"))));
			assertEquals("catraca configurada 18", catraca.esperar("catraca configurada"));
			assertEquals(166, codigo(cliente.comando(simulador.simularConfiguracaoCatraca(CONTROLADOR, "1", "1"))));
		}
	}

	@Test
	public void eventoAutomaticoSoParaQuemEscuta() throws Exception {
		try (Cliente ouvinte = logado(true); Cliente outro = logado(false)) {
			// The turnstile sends identifier 321 with value 2 on its own, and it reaches the
			// listening client as LIBERACAO_SENTIDO_HORARIO.
			catraca.ordem("enviar 321 2");
			JsonObject evento = ouvinte.receber();
			assertEquals(CATRACA, evento.get("equipamento").getAsString());
			assertEquals(321, evento.get("identificador").getAsLong());
			assertEquals("LIBERACAO_SENTIDO_HORARIO", evento.get("evento").getAsString());
			try {
				// The client that did not ask for events must receive nothing within 2 s; the
				// SocketTimeoutException is the passing path.
				outro.comandoSemResposta(2000);
				fail("evento entregue a quem não escuta");
			} catch (SocketTimeoutException esperado) {
			}
		}
	}

	@Test
	public void dispositivoQueNaoRespondeEsgotaOTempo() throws Exception {
		try (Cliente cliente = logado(false)) {
			// The id of the version request; asking for its status afterwards gets the same 116.
			long id = simulador.index;
			JsonObject resposta = cliente.comando(simulador.simularVersao(MUDO));
			assertEquals(116, codigo(resposta));
			assertEquals(116, codigo(cliente.comando(simulador.simularStatusComando(String.valueOf(id)))));
		}
	}
}
