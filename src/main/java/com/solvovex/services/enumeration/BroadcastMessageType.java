/*
 * Four broadcast message kinds: one for access logs and three for templates.
 */
package com.solvovex.services.enumeration;

public enum BroadcastMessageType {
	
	LOG_ACCESS,
	REMOVE_TEMPLATES,
	NEW_TEMPLATE,
	REFRESH_TEMPLATES

}
