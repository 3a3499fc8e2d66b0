/*
 * Base for every packet type. It holds the MAC as hex text, the payload as int values, a broadcast
 * flag, a do-not-send flag and a status taken from the AGUARDANDO to CHECKSUM_INVALIDO constants.
 * New packets start as AGUARDANDO. The string constants are two-letter XBee AT command codes.
 */
package br.com.selnolix.core.xbee.pacote;

public abstract class PacoteXBEE {
	protected String mac;
	protected int[] dados;
	private int tipoDispositivo;
	private boolean broadcast;
	
	public static final int AGUARDANDO = 0;
	public static final int TRANSMITIDO = 1;
	public static final int CONFIRMADO = 2;
	public static final int TIMEOUT = 3;
	public static final int CHECKSUM_INVALIDO = 4;
	
	private boolean naoEnviar = false;
	
	private int status;

	public static final String DESCOBRIR_DISPOSITIVO = "ND";
	public static final String NIVEL_POTENCIA = "DB";
	public static final String POSICAO_TRINCO = "IS";
	public static final String ACORDAR = "D4";
	
	public PacoteXBEE() {
		this.setStatus(AGUARDANDO);
	}

	/**
	 * Gives an empty string instead of null, so callers can compare or concatenate the result
	 * without a null check.
	 */
	public String getMac() {
		if (this.mac == null) {
			return "";
		} else {
			return this.mac;
		}
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int[] getDados() {
		return dados;
	}

	public void setDados(int[] dados) {
		this.dados = dados;
	}

	/**
	 * Removes commas and "0x" prefixes from the address text, so "0x00,0x13" becomes "0013".
	 */
	public static String formatarMac(String endereco) {
		return endereco.replace(",", "").replace("0x", "");
	}

	/**
	 * Parses the MAC two hex digits at a time into eight byte values, so the MAC needs at least 16
	 * characters or substring throws. A null MAC gives eight zeros.
	 */
	public int[] getMacArray() {
		int[] endereco = new int[8];
		if (this.mac != null) {
			int j = 0;
			for (int i = 0; i < 8; i++) {
				endereco[i] = Integer.parseInt(this.mac.substring(j, j + 2), 16);
				j += 2;
			}
			return endereco;
		} else {
			return endereco;
		}
	}
	
	public int getTipoDispositivo() {
		return tipoDispositivo;
	}

	public void setTipoDispositivo(int tipoDispositivo) {
		this.tipoDispositivo = tipoDispositivo;
	}

	public boolean isBroadcast() {
		return broadcast;
	}

	public void setBroadcast(boolean broadcast) {
		this.broadcast = broadcast;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public boolean isNaoEnviar() {
		return naoEnviar;
	}

	public void setNaoEnviar(boolean naoEnviar) {
		this.naoEnviar = naoEnviar;
	}
	
}
