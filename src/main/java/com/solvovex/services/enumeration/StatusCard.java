/*
 * Defines three card states: LIBERADO, BLOQUEADO and AGUARDANDO, in that order.
 */
package com.solvovex.services.enumeration;

public enum StatusCard {

	LIBERADO,
	BLOQUEADO,
	AGUARDANDO;

}
