/*
 * Defines three operating system constants: WINDOWS, LINUX and MAC_OS.
 */
package com.solvovex.services.enumeration;

public enum OperationalSystem {

	WINDOWS,
	LINUX,
	MAC_OS;

}
