/*
 * Four device categories: server, biometric reader, ticket gate and camera.
 */
package com.solvovex.services.enumeration;

public enum DeviceType {
	SERVER,
	BIOMETRIC_READER,
	TICKET_GATE,
	CAMERA
}
