/*
 * Accepts client connections on the configured port and keeps one Connection per client, keyed by
 * remote address text. startServer first launches an output thread, then loops on accept forever,
 * creating a ServerThread for each socket. On each pass the output thread takes one reply from
 * ListaResposta and sends it to the connection whose key matches the reply's socket address. It
 * then takes one automatic event, sends it to every live client that is logged in and listening
 * for events, and removes connections whose threads have ended.
 */
package br.com.selnolix.nucleo.api;

import br.com.selnolix.core.pojo.commom.Evento;
import br.com.selnolix.core.pojo.lista.ListaEventoAutomatico;
import br.com.selnolix.core.pojo.lista.ListaResposta;
import br.com.selnolix.core.pojo.resposta.RespostaComando;
import br.com.selnolix.core.service.ConfigFileService;
import br.com.selnolix.core.util.EnvioSerializator;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.log4j.Logger;

public class SocketServer extends Thread {
	private ConcurrentMap<String, Connection> connections;
	
	private Map<String, String> config;
	
	public SocketServer(Map<String, String> config) {
		this.config = config;
		if (connections == null) {
			connections = new ConcurrentHashMap<String, Connection>();
		}
	}
	
	public void startServer() {

		// The output thread must start before the accept loop, because that loop never returns.
		output.start();

		int portNumber = Integer.parseInt(config.get(ConfigFileService.LABEL_PORTA));
		System.out.println("[SERVIDOR INICIALIZADO NA PORTA " + portNumber + "]");
		try ( 
			ServerSocket server = new ServerSocket(portNumber);
		) {
			while (true) {
				Socket socket = server.accept();
				if (socket != null) {
					addConnection(socket);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("Could not listen on port " + portNumber);
			// Failing to open the port or to accept a connection ends the process.
			System.exit(-1);
		}
	}
	
	private void addConnection(Socket socket) throws IOException {
		ServerThread thread = new ServerThread(socket, config);
		Connection connection = new Connection();
		connection.setServerThread(thread);
		// The key matches the socketAddr that ServerThread stamps on its replies, and the output
		// thread uses it to route them.
		connections.put(thread.getSocketAddress().toString(), connection);
	}

	public ConcurrentMap<String, Connection> getConnections() {
		if (connections == null) {
			connections = new ConcurrentHashMap<String, Connection>();
		}
		return connections;
	}
	
	private Thread output = new Thread() {
		
		public void run() {
			try {
				while (true) {
					RespostaComando respostaComando = ListaResposta.getInstance().poll();
					// A reply with no socket address is polled and then dropped.
					if (respostaComando != null && respostaComando.getSocketAddr() != null && !respostaComando.getSocketAddr().isEmpty()) {
						try {
							String str = EnvioSerializator.serialize(respostaComando);
							Logger.getLogger("Json").info(str);
							Connection connection = connections.get(respostaComando.getSocketAddr());
							if (connection != null) {
								if (connection.getServerThread() != null) {
									connection.getServerThread().sendObject(str);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// At most one event is taken per pass; when none is queued, the loop still
					// prunes dead connections.
					Evento evento = ListaEventoAutomatico.getInstance().poll();
					
					for (Iterator<Map.Entry<String, Connection>> it = connections.entrySet().iterator(); it.hasNext();) {
						ServerThread s = it.next().getValue().getServerThread();
						if (s != null && s.isAlive()) {
							if (evento != null) {
								if (s.isLogged() && s.isEscutarEventos()) {
									try {
										String str = EnvioSerializator.serialize(evento);
										Logger.getLogger("Json").info(str);
										s.sendObject(str);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						} else {
							Logger.getLogger("Socket").info(s.getSocketAddress().toString() + " - " + "Desconectado;");
							// Removing through the iterator while iterating is allowed on a
							// ConcurrentHashMap entry view.
							it.remove();
						}
					}					

					// With this 100 ms pause, at most one reply and one event go out per pass.
					Thread.sleep(100);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};	
	
}
