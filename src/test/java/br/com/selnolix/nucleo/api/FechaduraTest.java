/*
 * Drives each lock command through the server process down to a lock node on the radio; the radio
 * process prints what the lock did as output lines, and the tests wait for those lines. iniciar
 * starts the radio, sets the server's "com" key and its serial port to the same hub path, and
 * registers the lock once, so every test can log in and address it at once. Tests share the
 * server, the radio and one Simulador, so they depend on iniciar having run, and users created by
 * one test stay for the others.
 */
package br.com.selnolix.nucleo.api;

import br.com.selnolix.core.pojo.commom.Digital;
import br.com.selnolix.core.util.Simulador;
import br.com.selnolix.core.util.TipoDispositivo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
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
 * Every lock command: a ZIGLOCK_RW_FE_2 lock node of the radio stand-in, reached through the old
 * protocol of xbee/ProcessadorFechadura.
 */
public class FechaduraTest {

	/**
	 * The lock's address in lower case; the radio is started with it followed by "=fechadura", and
	 * every request and radio order names it.
	 */
	static final String FECHADURA = "0013a20040a1b2d1";

	static ServidorProcesso servidor;
	static Simulador simulador = new Simulador(900);

	@BeforeClass
	public static void iniciar() throws Exception {
		// The hub path is used twice below: as the "com" key of the server's configuration and as
		// the serial port listed to the server JVM.
		Path hub = XbeeTest.iniciarRadio(FECHADURA + "=fechadura");
		Map<String, String> config = new HashMap<String, String>();
		config.put("com", hub.toString());
		servidor = new ServidorProcesso(Files.createTempDirectory("nucleo"), config, hub.toString());
		try (Cliente cliente = logado(false)) {
			// Registering the lock must return 0; a failure here stops the whole class, since
			// every test addresses this one device.
			assertEquals(0, codigo(cliente.comando(simulador.simularCadastroEquipamentos(Arrays.asList(
					equipamento(FECHADURA, null, TipoDispositivo.TIPO_FECHADURA))))));
		}
	}

	@AfterClass
	public static void parar() {
		servidor.close();
		XbeeTest.radio.close();
		XbeeTest.socat.close();
	}

	static Cliente logado(boolean eventos) throws Exception {
		return servidor.logado(simulador, eventos);
	}

	static String usuario(String id, String cartao, List<Digital> digitais) {
		// Builds a user request for the lock with only id, name "Porta <id>", card and
		// fingerprints set; null digitais sends a user with no fingerprints, as exclusao does.
		return simulador.simularUsuario(FECHADURA, "4", id, "Porta " + id, cartao, null, null, null, null, null,
				digitais, false, "0", false);
	}

	@Test
	public void cadastroDoUsuarioEDepoisDeCadaDigital() throws Exception {
		try (Cliente cliente = logado(false)) {
			// One request with two fingerprints; the reply carries comando 112. The radio reports
			// the user and then fingerprints 1 and 2 as separate lines, and since esperar drops
			// the lines it skips, the three waits also check that order.
			JsonObject resposta = cliente.comando(usuario("301", "8001", Arrays.asList(TcpTest.digital(), TcpTest.digital())));
			assertEquals(0, codigo(resposta));
			assertEquals(112, resposta.get("comando").getAsInt());
			XbeeTest.radio.esperar("usuario 301 cadastrado na fechadura");
			XbeeTest.radio.esperar("digital 1 do usuario 301");
			XbeeTest.radio.esperar("digital 2 do usuario 301");
		}
	}

	@Test
	public void exclusao() throws Exception {
		try (Cliente cliente = logado(false)) {
			assertEquals(0, codigo(cliente.comando(usuario("302", "8002", null))));
			assertEquals(0, codigo(cliente.comando(simulador.simularExclusao(FECHADURA, "4", "8002"))));
			XbeeTest.radio.esperar("usuario 302 excluido");
		}
	}

	@Test
	public void capturaDeTemplate() throws Exception {
		try (Cliente cliente = logado(false)) {
			JsonObject resposta = cliente.comando(simulador.simularCapturaTemplate(FECHADURA));
			assertEquals(0, codigo(resposta));
			JsonObject digital = resposta.getAsJsonObject("digital");
			// The two halves in the reply must join back into the radio's full template.
			assertEquals(XbeeTest.TEMPLATE, digital.get("template1").getAsString() + digital.get("template2").getAsString());
		}
	}

	@Test
	public void relogio() throws Exception {
		try (Cliente cliente = logado(false)) {
			assertEquals(0, codigo(cliente.comando(simulador.simularHora(FECHADURA))));
			XbeeTest.radio.esperar("relogio ");
		}
	}

	@Test
	public void leituraDeEventosAvancaAPosicao() throws Exception {
		// Fifteen events are queued on the radio; waiting for "evento 15" makes sure all are
		// stored before the request is sent.
		for (int i = 0; i < 15; i++)
			XbeeTest.radio.ordem("evento " + FECHADURA + " 301 0");
		XbeeTest.radio.esperar("evento 15");
		try (Cliente cliente = logado(false)) {
			// Asks from position 3, so positions 4 to 15 come back, twelve events, as a part of 10
			// and a part of 2, each with code 2, followed by a closing reply with code 0.
			cliente.enviar(simulador.simularPedidoEvento(FECHADURA, 3L));
			assertEquals(4, codigo(cliente.receber()));
			long esperada = 4;
			for (int tamanho : new int[] { 10, 2 }) {
				JsonObject parte = cliente.receber();
				assertEquals(2, codigo(parte));
				JsonArray eventos = parte.getAsJsonArray("eventos");
				assertEquals(tamanho, eventos.size());
				for (int i = 0; i < tamanho; i++)
					assertEquals(esperada++, eventos.get(i).getAsJsonObject().get("posicao").getAsLong());
			}
			assertEquals(0, codigo(cliente.receber()));
		}
	}

	@Test
	public void versaoEFormatacao() throws Exception {
		try (Cliente cliente = logado(false)) {
			JsonObject versao = cliente.comando(simulador.simularVersao(FECHADURA));
			assertEquals(0, codigo(versao));
			assertEquals("0105", versao.get("versao").getAsString());
			assertEquals(0, codigo(cliente.comando(simulador.simularFormatacao(FECHADURA))));
			XbeeTest.radio.esperar("formatado");
		}
	}

	@Test
	public void panicoECatracaNaoValemParaFechadura() throws Exception {
		try (Cliente cliente = logado(false)) {
			// Panic fingerprint and turnstile setup are refused for a lock with 153 and 166; the
			// version request after them shows the lock still answers.
			assertEquals(153, codigo(cliente.comando(simulador.simularPanico(FECHADURA, "301", TcpTest.digital()))));
			assertEquals(166, codigo(cliente.comando(simulador.simularConfiguracaoCatraca(FECHADURA, "1", "1"))));
			JsonObject versao = cliente.comando(simulador.simularVersao(FECHADURA));
			assertEquals(0, codigo(versao));
		}
	}

	@Test
	public void nivelDeBateriaChegaComoEventoAutomatico() throws Exception {
		try (Cliente ouvinte = logado(true)) {
			// The radio reports a battery reading of 120; the listening client receives it as an
			// automatic NIVEL_BATERIA event whose extra value must lie strictly between 40 and 55.
			XbeeTest.radio.ordem("bateria " + FECHADURA + " 120");
			JsonObject evento = ouvinte.receber();
			assertEquals("NIVEL_BATERIA", evento.get("evento").getAsString());
			assertEquals(FECHADURA, evento.get("equipamento").getAsString());
			float nivel = evento.get("extra").getAsFloat();
			assertTrue(String.valueOf(nivel), nivel > 40 && nivel < 55);
		}
	}
}
