/*
 * Two credential kinds, a card number or a template; reordering them changes ordinal().
 */
package com.solvovex.services.enumeration;

public enum CredentialType {
	
	CARD_NUMBER,
	TEMPLATE

}
