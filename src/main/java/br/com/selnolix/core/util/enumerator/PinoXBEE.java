/*
 * Numbers the XBee pins: D0 to D7 carry their digit, P0 to P2 carry 10 to 12, and getTipo maps a
 * number back to its pin, or null when none matches.
 */
package br.com.selnolix.core.util.enumerator;

public enum PinoXBEE {
	D0(0),
	
	D1(1),
	
	D2(2),
	
	D3(3),
	
	D4(4), 
	
	D5(5), 
	
	D6(6),
	
	D7(7),
	
	P0(10),
	
	P1(11), 
	
	P2(12); 
	
	private int valor;
	
	private PinoXBEE(int valor){
		this.valor = valor;
	}
	
	public static PinoXBEE getTipo(int valor){
		for(PinoXBEE tipo : values()){
			if(tipo.getValor() == valor) return tipo;
		}
		return null;
	}
	
	public int getValor(){
		return this.valor;
	}
}
