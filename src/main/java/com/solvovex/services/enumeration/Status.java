/*
 * Defines a two-value status with constants ATIVO and INATIVO.
 */
package com.solvovex.services.enumeration;

public enum Status {
	
	ATIVO,
	INATIVO;
	
}
