/*
 * Broadcast request, or the sender MAC and value bytes taken from a remote AT response.
 */
package br.com.selnolix.core.xbee.pacote;

import com.rapplogic.xbee.api.RemoteAtResponse;

public class PacoteLeituraPotencia extends PacoteXBEE {

	public PacoteLeituraPotencia() {
		this.setBroadcast(true);
	}
	
	public PacoteLeituraPotencia(RemoteAtResponse response) {
		this.setMac(formatarMac(response.getRemoteAddress64().toString()));
		this.setDados(response.getValue());
	}

}
