/*
 * Device-discovery packet: the no-argument form is a broadcast request, and the other form reads a
 * device's address and node identifier from an AT command response.
 */
package br.com.selnolix.core.xbee.pacote;

import com.rapplogic.xbee.api.AtCommandResponse;

public class PacoteDescobrirDispositivo extends PacoteXBEE {

	private String ni;
	
	public PacoteDescobrirDispositivo(){
		this.setBroadcast(true);
	}
	
	public PacoteDescobrirDispositivo(AtCommandResponse response) {
		this.dados = response.getValue();
		this.mac = "";
		// Bytes 2 through 9 are the 64-bit address, and each becomes two lowercase hex digits.
		// Values below 0x10 get a leading zero, so 0x0A becomes "0a".
		for (int i = 2; i < 10; i++) {
			if (dados[i] < 0x10) {
				this.mac += "0";
			}
			this.mac += Integer.toHexString(dados[i]);
		}
		
		// node identifier: null-terminated string after the address bytes
		this.ni = "";
		for (int i = 10; i < dados.length && dados[i] != 0x00; i++) {
			this.ni += (char) dados[i];
		}
	}

	public String getNi() {
		return ni;
	}
}
