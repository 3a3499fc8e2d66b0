package com.solvovex.services.enumeration;

/**
 * Reordering constants changes ordinal() values; NULL marks a reply carrying no content.
 */
public enum TcpFaceRecognizerOperationType {
	PREDICT,
	EMPTY,
	SAVE,
	READ_FILE,
	TRAIN,
	UPDATE,
	CREATE,   
	OVERRIDE, 
	NULL,     //Resposta que n√£o tem nada
	PING;
}
