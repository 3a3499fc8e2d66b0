/*
 * Defines two message kinds as constants: NORMAL and ERROR.
 */
package com.solvovex.services.enumeration;

public enum MessageType {
	NORMAL,
	ERROR;
}
