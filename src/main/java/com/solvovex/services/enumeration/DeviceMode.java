/*
 * Four device modes; NONE is declared first and so has ordinal 0.
 */
package com.solvovex.services.enumeration;

public enum DeviceMode {
	NONE,
	ENROLLMENT,
	VERIFICATION,
	CAPTURING
}
