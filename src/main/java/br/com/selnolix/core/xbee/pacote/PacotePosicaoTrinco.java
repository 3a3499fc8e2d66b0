/*
 * Packet tied to one device MAC, built either for sending to it or from a remote AT response's
 * sender and value.
 */
package br.com.selnolix.core.xbee.pacote;

import com.rapplogic.xbee.api.RemoteAtResponse;

public class PacotePosicaoTrinco extends PacoteXBEE {

	public PacotePosicaoTrinco(RemoteAtResponse response) {
		this.setMac(formatarMac(response.getRemoteAddress64().toString()));
		this.setDados(response.getValue());
	}

	public PacotePosicaoTrinco(String mac) {
		this.mac = mac;
	}

}
