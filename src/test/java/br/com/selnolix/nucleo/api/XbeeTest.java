package br.com.selnolix.nucleo.api;

import br.com.selnolix.core.pojo.commom.Digital;
import br.com.selnolix.core.util.Simulador;
import br.com.selnolix.core.util.TipoDispositivo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static br.com.selnolix.core.pojo.ValidacaoTest.equipamento;
import static br.com.selnolix.nucleo.api.Cliente.codigo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Every device command to an XBee controller or turnstile: the hub on one end of a socat
 * pseudo-terminal pair with the gnu.io stand-in, the radio stand-in (stubs/xbee) on the other.
 */
public class XbeeTest {

	static final String CONTROLADOR = "0013a20040a1b2c3", CATRACA = "0013a20040a1b2c4", AUSENTE = "0013a20040a1b2c9";
	static final String TEMPLATE = TcpTest.template('C');

	static ServidorProcesso servidor;
	static ProcessoStub socat, radio, outraPorta;
	static Simulador simulador = new Simulador(500);

	/** socat pty,raw,echo=0,link=hub pty,raw,echo=0,link=radio, then the radio stand-in. */
	static Path iniciarRadio(String... nos) throws Exception {
		Path pasta = Files.createTempDirectory("xbee");
		Path hub = pasta.resolve("hub"), lado = pasta.resolve("radio");
		Process p = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + hub, "pty,raw,echo=0,link=" + lado).start();
		for (int i = 0; i < 100 && !(Files.exists(hub) && Files.exists(lado)); i++)
			Thread.sleep(50);
		socat = new ProcessoStub(p);
		// Radio arguments are its device end, the version it reports ("0105", checked in
		// versaoEFormatacao), the template, then one address=kind pair per node.
		List<Object> args = new ArrayList<Object>(Arrays.asList(lado, "0105", TEMPLATE));
		args.addAll(Arrays.asList(nos));
		radio = ProcessoStub.java("stubs/xbee/RadioXBee.java", args.toArray());
		// The radio holds the other end, so the caller gives this end to the hub.
		return hub;
	}

	@BeforeClass
	public static void iniciar() throws Exception {
		Path hub = iniciarRadio(CONTROLADOR + "=controlador", CATRACA + "=catraca");
		// com AUTO over two ports, the radio's first: the hub keeps the first port that opens
		Path outra = hub.resolveSibling("outra");
		// The outra-fim end is left unread, so this port opens but no radio answers on it.
		outraPorta = new ProcessoStub(new ProcessBuilder("socat", "pty,raw,echo=0,link=" + outra, "pty,raw,echo=0,link=" + outra + "-fim").start());
		for (int i = 0; i < 100 && !Files.exists(outra); i++)
			Thread.sleep(50);
		Map<String, String> config = new HashMap<String, String>();
		config.put("com", "AUTO");
		config.put("timeoutVersao", "2");
		// The port list goes radio port first, outra second, joined with the platform path
		// separator.
		servidor = new ServidorProcesso(Files.createTempDirectory("nucleo"), config, hub + File.pathSeparator + outra);
		try (Cliente cliente = logado(false)) {
			// CATRACA is registered in upper case while every later command uses it in lower case,
			// so those tests only pass if the hub matches addresses regardless of case.
			assertEquals(0, codigo(cliente.comando(simulador.simularCadastroEquipamentos(Arrays.asList(
					equipamento(CONTROLADOR, null, TipoDispositivo.TIPO_CONTROLADOR),
					equipamento(CATRACA.toUpperCase(), null, TipoDispositivo.TIPO_CATRACA),
					equipamento(AUSENTE, null, TipoDispositivo.TIPO_CONTROLADOR))))));
		}
	}

	@AfterClass
	public static void parar() {
		servidor.close();
		radio.close();
		socat.close();
		outraPorta.close();
	}

	static Cliente logado(boolean eventos) throws Exception {
		// eventos true gives a session that also receives events the nodes send unasked, which
		// eventoAutomaticoDoNo listens for.
		return servidor.logado(simulador, eventos);
	}

	static String usuario(String equipamento, String id, String cartao, List<Digital> digitais) {
		// Builds the user command with a display name of "Usuario " plus the id; a null list of
		// digitais sends the user without fingerprints.
		return simulador.simularUsuario(equipamento, "4", id, "Usuario " + id, cartao, null, null, null, null, null,
				digitais, false, "0", false);
	}

	@Test
	public void cadastroDeUsuarioComDuasDigitais() throws Exception {
		try (Cliente cliente = logado(false)) {
			assertEquals(0, codigo(cliente.comando(usuario(CONTROLADOR, "201", "7001", Arrays.asList(TcpTest.digital(), TcpTest.digital())))));
			assertEquals("usuario 201 cadastrado com 2 digitais", radio.esperar("usuario 201"));
		}
	}

	@Test
	public void panicoEExclusao() throws Exception {
		try (Cliente cliente = logado(false)) {
			assertEquals(0, codigo(cliente.comando(usuario(CONTROLADOR, "202", "7002", null))));
			assertEquals(0, codigo(cliente.comando(simulador.simularPanico(CONTROLADOR, "202", TcpTest.digital()))));
			radio.esperar("digital de panico do usuario 202");
			assertEquals(0, codigo(cliente.comando(simulador.simularExclusao(CONTROLADOR, "4", "7002"))));
			radio.esperar("usuario 202 excluido");
			// Card 7999 was never registered, so deleting it must fail, and the test expects reply
			// code 118.
			assertEquals(118, codigo(cliente.comando(simulador.simularExclusao(CONTROLADOR, "4", "7999"))));
		}
	}

	@Test
	public void capturaDeTemplate() throws Exception {
		try (Cliente cliente = logado(false)) {
			JsonObject resposta = cliente.comando(simulador.simularCapturaTemplate(CONTROLADOR));
			assertEquals(0, codigo(resposta));
			JsonObject digital = resposta.getAsJsonObject("digital");
			// The hub returns the captured template split over the fields template1 and template2.
			assertEquals(TEMPLATE, digital.get("template1").getAsString() + digital.get("template2").getAsString());
		}
	}

	@Test
	public void relogioEPedidoDeHoraDoNo() throws Exception {
		try (Cliente cliente = logado(false)) {
			assertEquals(0, codigo(cliente.comando(simulador.simularHora(CONTROLADOR))));
			// The first relogio line comes from the hub setting the clock on command; the hora
			// order then makes the node ask for the time, and the second relogio line shows the
			// hub answered that request.
			radio.esperar("relogio ");
			radio.ordem("hora " + CONTROLADOR);
			radio.esperar("relogio ");
		}
	}

	@Test
	public void leituraDeEventosAlemDeUmaJanela() throws Exception {
		for (int i = 0; i < 25; i++)
			radio.ordem("evento " + CATRACA + " 201 20");
		radio.esperar("evento 25");
		try (Cliente cliente = logado(false)) {
			cliente.enviar(simulador.simularPedidoEvento(CATRACA, 0L));
			// Expected sequence: code 4 first, then three parts of code 2 with 10, 10 and 5 events
			// (25 in all), and code 0 at the end.
			assertEquals(4, codigo(cliente.receber()));
			long esperada = 1;
			for (int tamanho : new int[] { 10, 10, 5 }) {
				JsonObject parte = cliente.receber();
				assertEquals(2, codigo(parte));
				JsonArray eventos = parte.getAsJsonArray("eventos");
				assertEquals(tamanho, eventos.size());
				for (int i = 0; i < tamanho; i++) {
					// Positions must run 1 to 25 without gaps across the three parts.
					assertEquals(esperada++, eventos.get(i).getAsJsonObject().get("posicao").getAsLong());
					assertEquals(201, eventos.get(i).getAsJsonObject().get("identificador").getAsLong());
				}
			}
			assertEquals(0, codigo(cliente.receber()));
		}
	}

	@Test
	public void versaoEFormatacao() throws Exception {
		try (Cliente cliente = logado(false)) {
			JsonObject versao = cliente.comando(simulador.simularVersao(CATRACA));
			assertEquals(0, codigo(versao));
			assertEquals("0105", versao.get("versao").getAsString());
			assertEquals(0, codigo(cliente.comando(usuario(CATRACA, "203", "7003", null))));
			// A user is stored first so the format command has something to clear on the node.
			assertEquals(0, codigo(cliente.comando(simulador.simularFormatacao(CATRACA))));
			radio.esperar("formatado");
		}
	}

	@Test
	public void configuracaoDeCatraca() throws Exception {
		try (Cliente cliente = logado(false)) {
			assertEquals(0, codigo(cliente.comando(simulador.simularConfiguracaoCatraca(CATRACA, "1", "3"))));
			assertEquals("catraca configurada 1", radio.esperar("catraca configurada"));
			// The same configuration sent to a controller instead of a turnstile must be refused
			// with code 166.
			assertEquals(166, codigo(cliente.comando(simulador.simularConfiguracaoCatraca(CONTROLADOR, "1", "3"))));
		}
	}

	@Test
	public void eventoAutomaticoDoNo() throws Exception {
		try (Cliente ouvinte = logado(true)) {
			// Makes the node send, unasked, an event with identifier 77 and type 0; the listening
			// session must report it as LIBERACAO for CONTROLADOR.
			radio.ordem("enviar " + CONTROLADOR + " 77 0");
			JsonObject evento = ouvinte.receber();
			assertEquals(CONTROLADOR, evento.get("equipamento").getAsString());
			assertEquals(77, evento.get("identificador").getAsLong());
			assertEquals("LIBERACAO", evento.get("evento").getAsString());
		}
	}

	@Test
	public void noQueORadioNaoAlcancaEsgotaOTempo() throws Exception {
		try (Cliente cliente = logado(false)) {
			// No node answers AUSENTE, so the test expects code 116 and a COMANDO REENVIADO line
			// for that address in the server output.
			assertEquals(116, codigo(cliente.comando(simulador.simularVersao(AUSENTE))));
			// The (?s) flag lets .* run across newlines, so the line may sit anywhere in the
			// output.
			assertTrue(servidor.saida().matches("(?s).*\\[COMANDO REENVIADO - [^\\n]* para " + AUSENTE + "\\].*"));
		}
	}
}
