/*
 * Wake-up packet addressed to one device, holding only its MAC.
 */
package br.com.selnolix.core.xbee.pacote;

public class PacoteAcordar extends PacoteXBEE {
	
	public PacoteAcordar(String mac) {
		this.mac = mac;
	}

}
