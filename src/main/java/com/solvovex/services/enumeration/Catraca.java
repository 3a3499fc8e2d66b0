/*
 * Declares no constants, since the semicolon closes an empty list, so this enum can never have an
 * instance.
 */
package com.solvovex.services.enumeration;

public enum Catraca {;
	
	private Catraca() {
	}

}
