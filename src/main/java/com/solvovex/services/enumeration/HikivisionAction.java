/*
 * Two actions, create or remove, with no fields or methods.
 */
package com.solvovex.services.enumeration;

public enum HikivisionAction {
	
	CREATE,
	REMOVE

}
