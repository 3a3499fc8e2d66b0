/*
 * Runs one thread per client socket. It reads raw bytes, decodes them with the configured charset,
 * splits the text into complete top-level JSON objects and handles each one. Every reply goes into
 * the shared ListaResposta queue, tagged with this socket's remote address, and SocketServer's
 * output thread later sends it back. A client must first send a matching EnvioLogin; after that,
 * commands are either answered at once or queued in the TCP or XBee send lists. The constructor
 * starts the thread itself.
 */
package br.com.selnolix.nucleo.api;

import br.com.selnolix.core.pojo.commom.Envio;
import br.com.selnolix.core.pojo.envio.EnvioListaDispositivo;
import br.com.selnolix.core.pojo.envio.EnvioLogin;
import br.com.selnolix.core.pojo.lista.ListaEnvioTCP;
import br.com.selnolix.core.pojo.lista.ListaEnvioXbee;
import br.com.selnolix.core.pojo.lista.ListaResposta;
import br.com.selnolix.core.pojo.resposta.RespostaComando;
import br.com.selnolix.core.pojo.resposta.RespostaListaStatusComandos;
import br.com.selnolix.core.service.ConfigFileService;
import br.com.selnolix.core.service.EquipamentoService;
import br.com.selnolix.core.service.RespostaService;
import br.com.selnolix.core.util.EnvioSerializator;
import br.com.selnolix.core.util.Erros;
import br.com.selnolix.core.util.TipoRequisicao;

import com.google.gson.JsonSyntaxException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Map;

public class ServerThread extends Thread {

	private Socket socket = null;
	private DataOutputStream dos;
	private DataInputStream dis;

	private RespostaService respostaService = NucleoIntegracao.CONTEXT.getBean(RespostaService.class);
	private EquipamentoService equipamentoService = NucleoIntegracao.CONTEXT.getBean(EquipamentoService.class);

	private Charset charset;

	private boolean isLogged = false;

	private boolean isEscutarEventos = false;

	private Map<String, String> config;

	/**
	 * A single read fills at most 4000 bytes; longer data arrives over several reads and is joined
	 * in message.
	 */
	private byte[] buffer = new byte[4000];

	public ServerThread(Socket socket, Map<String, String> config) {
		super("ServerThread");
		this.config = config;
		this.charset = Charset.forName(config.get(ConfigFileService.LABEL_CHARSET));
		this.socket = socket;
		try {
			this.dos = new DataOutputStream(socket.getOutputStream());
			this.dos.flush();
			this.dis = new DataInputStream(socket.getInputStream());
		} catch (IOException e) {
		}
		// The thread is started from inside the constructor, so callers get a running reader
		// without calling start().
		start();
	}

	/**
	 * Copies the first read bytes of the buffer. A read of -1 (end of stream) or 0 yields null,
	 * which run() treats as a disconnect.
	 */
	private byte[] formatReceivedValue(int read) {
		if (read > 0) {
			byte[] real = new byte[read];
			System.arraycopy(buffer, 0, real, 0, real.length);
			return real;
		}
		return null;
	}
	
	/**
	 * Text gathered so far for the current message; it may hold a partial object across several
	 * reads.
	 */
	private String message = "";
	
	long timeout = System.currentTimeMillis();
	
	/**
	 * True when more than 2000 ms have passed since the last chunk, so a stale partial message is
	 * thrown away rather than joined to new data.
	 */
	private boolean isTimeouted() {
		if ((System.currentTimeMillis() - timeout) > 2000) {
			return true;
		}
		return false;
	}
	
	private void tratarMensagem(byte[] bytes) throws Exception {
		if (isTimeouted()) {
			message = "";
		}
		timeout = System.currentTimeMillis();
		if (bytes != null && bytes.length > 0) {
			// Held text that does not start with "{" is dropped before appending, so a new chunk
			// is only joined to a pending object.
			if (!message.startsWith("{")) {
				message = "";
			}
			message += charset.decode(ByteBuffer.wrap(bytes)).toString();			
		}
		// a complete JSON message has balanced braces outside its strings; what follows it is the
		// start of the next message
		int fim;
		// Handles as many complete objects as the text holds. For example, "{"a":1}{"b"" handles
		// the first object and keeps "{"b"" for the next read.
		while (message.startsWith("{") && (fim = fimDaMensagem(message)) > 0) {
			String proxima = message.substring(fim).trim();
			message = message.substring(0, fim);
			try {
				tratarMensagemRecebida();
			} finally {
				// The remainder is restored even when handling throws, so the next message is not
				// lost.
				message = proxima;
			}
		}
	}

	/**
	 * The index just past the object that opens the text, or 0 while it is incomplete.
	 */
	private static int fimDaMensagem(String texto) {
		// Tracks brace depth only outside string literals. Inside a string, a backslash skips the
		// next character, so an escaped quote does not end the string. For {"k":"}"} the inner
		// brace sits inside a string, so the result is 9.
		int nivel = 0;
		boolean emString = false;
		for (int i = 0; i < texto.length(); i++) {
			char c = texto.charAt(i);
			if (emString) {
				if (c == '\\') {
					i++;
				} else if (c == '"') {
					emString = false;
				}
			} else if (c == '"') {
				emString = true;
			} else if (c == '{') {
				nivel++;
			} else if (c == '}' && --nivel == 0) {
				return i + 1;
			}
		}
		return 0;
	}
	
	private void tratarMensagemRecebida() {
		// Line breaks are stripped before deserializing.
		message = message.replace("\n", "").replace("\r", "").trim();
		Envio envio = null;
		try {
			envio = EnvioSerializator.deserialize(message);
			envio.setSocketAddr(this.getSocketAddress().toString());
			// Every message that parses is first acknowledged with COD_RECEBIDO.
			ListaResposta.getInstance().add(new RespostaComando(envio, Erros.COD_RECEBIDO));
			// An incoming RespostaComando is queued as it is and gets no further handling.
			if (envio instanceof RespostaComando) {
				ListaResposta.getInstance().add((RespostaComando) envio);
				envio = null;
			}
		} catch (Exception ex) {
			// Any failure here, including a null result from deserialize, is answered with
			// COD_JSON_SINTAXE.
			ListaResposta.getInstance().add(new RespostaComando(Erros.COD_JSON_SINTAXE, this.getSocketAddress().toString()));
		}

		if (envio != null) {
			// Only a logged-in client sending something other than a login reaches command
			// handling. Every other case first resets the session to logged out.
			if (isLogged && (!(envio instanceof EnvioLogin))) {
				int cod = envio.getCodigoValidacao();
				// A nonzero validation code goes back to the client instead of running the
				// command.
				if (cod != 0) {
					ListaResposta.getInstance().add(new RespostaComando(envio, cod));
				} else {
					// Saves the device list, records a success reply through the service, then has
					// both handlers reload their devices.
					if (envio.getComando() == TipoRequisicao.COD_CADASTRAR_PA) {
						equipamentoService.salvarListaEquipamentos(((EnvioListaDispositivo) envio).getEquipamentos());
						respostaService.addResposta(new RespostaComando(envio, 0));
						NucleoIntegracao.tcpHandler.carregarDispositivos();
						NucleoIntegracao.xBEEHandler.carregarDispositivos();
					} else if (envio.getComando() == TipoRequisicao.COD_STATUS_COMANDO) {
						RespostaComando respostaComando = respostaService.getStatus(envio);
						respostaComando.setSocketAddr(envio.getSocketAddr());
						ListaResposta.getInstance().add(respostaComando);
					} else if (envio.getComando() == TipoRequisicao.COD_LISTA_COMANDO_PROCESSAMENTO) {
						// Lists every command still waiting in the TCP and XBee send lists.
						RespostaListaStatusComandos lista = new RespostaListaStatusComandos(envio, 0);
						for (Envio e : ListaEnvioTCP.getInstance()) {
							lista.addEnvio(new RespostaComando(e));
						}
						for (Envio e : ListaEnvioXbee.getInstance()) {
							lista.addEnvio(new RespostaComando(e));
						}
						ListaResposta.getInstance().add(lista);
					} else {
						// Equipment identifiers that contain a dot go to the TCP list; all others
						// go to the XBee list.
						if (envio.getEquipamento().contains(".")) {
							ListaEnvioTCP.getInstance().add(envio);
						} else {
							ListaEnvioXbee.getInstance().add(envio);
						}
					}
				}
			} else {
				isLogged = false;
				if (envio instanceof EnvioLogin) {
					EnvioLogin envioLogin = (EnvioLogin) envio;
					// Credentials are compared with the login and password from the config map,
					// and the login message also sets whether this client receives events.
					if (envioLogin.getLogin().equals(config.get(ConfigFileService.LABEL_LOGIN)) && envioLogin.getSenha().equals(config.get(ConfigFileService.LABEL_SENHA))) {
						isLogged = true;
						isEscutarEventos = envioLogin.getEscutarEventos();
						ListaResposta.getInstance().add(new RespostaComando(envioLogin, 0));
					} else {
						ListaResposta.getInstance().add(new RespostaComando(envioLogin, Erros.COD_LOGIN_SENHA_INVALIDO));
					}
				} else {
					ListaResposta.getInstance().add(new RespostaComando(Erros.COD_DESLOGADO, this.getSocketAddress().toString()));
				}
			}
		}
		// Cleared so that tratarMensagem's loop can replace it with the remainder.
		message = "";
	}
	
	public boolean isLogged() {
		return this.isLogged;
	}

	public void run() {
		try {
			while (true) {
				try {
					// read blocks until data arrives or the stream ends.
					byte[] real = formatReceivedValue(dis.read(buffer));
					if (real == null) {
						socket.close();
						return;
					} else {
						tratarMensagem(real);
					}
					// A fresh buffer is used for each pass, since formatReceivedValue has already
					// copied the bytes.
					buffer = new byte[4000];
				} catch (Exception e) {
					if (!(e instanceof JsonSyntaxException)) {
						e.printStackTrace();
					}
					// A socket error closes the socket and ends the thread. Other exceptions are
					// printed, except JSON syntax errors, and reading continues.
					if (e instanceof SocketException) {
						socket.close();
						return;
					}
				}
				Thread.sleep(50);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only String objects are written, encoded with the configured charset; anything else only
	 * flushes the stream.
	 */
	public void sendObject(Object object) {
		try {
			if (object instanceof String) {
				byte[] bytes = ((String) object).getBytes(charset);
				dos.write(bytes, 0, bytes.length);
			}
			dos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SocketAddress getSocketAddress() {
		return socket.getRemoteSocketAddress();
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		socket.close();
	}

	public boolean isEscutarEventos() {
		return this.isEscutarEventos;
	}

}
