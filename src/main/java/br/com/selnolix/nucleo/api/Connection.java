/*
 * Holds one client's session thread and a name. SocketServer stores these keyed by the client's
 * remote address text.
 */
package br.com.selnolix.nucleo.api;

public class Connection {
	private String name;
	private ServerThread thread;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public ServerThread getServerThread() {
		return thread;
	}
	
	public void setServerThread(ServerThread thread) {
		this.thread = thread;
	}
	
}
