/*
 * Payload packet built either from a received ZigBee frame or from a given MAC and payload.
 * Payload positions 3 and 4 hold the packet index and the total packet count, and both getters
 * give -1 when there is no payload.
 */
package br.com.selnolix.core.xbee.pacote;

import com.rapplogic.xbee.api.zigbee.ZNetRxResponse;

public class PacoteDeDados extends PacoteXBEE {
	
	public PacoteDeDados(ZNetRxResponse response) {
		// The library's address text is reduced to plain hex digits so it matches the MAC form
		// used elsewhere.
		this.setMac(formatarMac(response.getRemoteAddress64().toString()));
		this.setDados(response.getData());
	}
	
	public PacoteDeDados(String mac, int[] dados) {
		this.setDados(dados);
		this.setMac(mac);
	}

	public int getIndice() {
		if (this.dados != null) {
			return this.dados[3];
		} else {
			return -1;
		}
	}

	public int totalPacotes() {
		if (this.dados != null) {
			return this.dados[4];
		} else {
			return -1;
		}
	}
	
}
