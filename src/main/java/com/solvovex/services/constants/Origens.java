/*
 * Numeric origin codes and a search-time limit, held as static constants.
 */
package com.solvovex.services.constants;

public class Origens {
	
	public final static int nMaxSearchTime = 3000;
	
	public static final int ORIGEM_BIOMETRIA = 18;
	public static final int ORIGEM_LEITOR_1 = 2;
	public static final int ORIGEM_LEITOR_2 = 3;
	
	/**
	 * This is a boxed Integer rather than an int, so compare it with equals, because 999 is
	 * outside Java's autoboxing cache and == on two boxes can be false.
	 */
	public static final Integer ORIGEM_LIBERADO_SISTEMA = 999;
	
}
