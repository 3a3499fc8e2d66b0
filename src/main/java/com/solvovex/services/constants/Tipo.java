/*
 * Uppercase type and direction strings, which differ from the lowercase, accented entrada and
 * saída in TopDataDeviceConstants.
 */
package com.solvovex.services.constants;

public class Tipo {

	public static final String PEDESTRE = "PEDESTRE";
	public static final String VISITANTE = "VISITANTE";
	
	public static final String ENTRADA = "ENTRADA";
	public static final String SAIDA = "SAIDA";
	
}
