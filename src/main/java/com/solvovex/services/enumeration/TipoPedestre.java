/*
 * Defines three pedestrian type constants: PEDESTRE, VISITANTE and AMBOS.
 */
package com.solvovex.services.enumeration;

public enum TipoPedestre {

	PEDESTRE, VISITANTE, AMBOS;
	
}
