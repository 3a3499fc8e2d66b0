package br.com.selnolix.nucleo.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

/**
 * A client on the server's socket: writes one JSON request, reads the JSON objects that come back.
 */
public class Cliente implements AutoCloseable {

	private final Socket socket;
	private final JsonReader leitor;

	public Cliente(int porta) throws IOException {
		socket = new Socket("127.0.0.1", porta);
		// A read that gets nothing for 40 s throws SocketTimeoutException instead of blocking the
		// test forever.
		socket.setSoTimeout(40000);
		// One reader for the socket's whole life: JsonReader buffers ahead, so bytes of the next
		// object read with this one stay available to the next receber.
		leitor = new JsonReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
	}

	public void enviar(String json) throws IOException {
		socket.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		socket.getOutputStream().flush();
	}

	public JsonObject receber() {
		return JsonParser.parseReader(leitor).getAsJsonObject();
	}

	/** Sends the request, checks that it was received (code 4) and returns the next reply. */
	public JsonObject comando(String json) throws IOException {
		enviar(json);
		assertEquals(4, codigo(receber()));
		return receber();
	}

	/** Waits this long for anything to arrive; a SocketTimeoutException means nothing came. */
	public void comandoSemResposta(int milissegundos) throws IOException {
		socket.setSoTimeout(milissegundos);
		// The new timeout stays in force for every later read. If anything does arrive, its first
		// byte is consumed and lost.
		socket.getInputStream().read();
	}

	public static int codigo(JsonObject resposta) {
		return resposta.get("codigoResultado").getAsInt();
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
