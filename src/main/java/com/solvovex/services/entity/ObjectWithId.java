/*
 * Contract for serializable objects whose Long id can be read and replaced.
 */
package com.solvovex.services.entity;

import java.io.Serializable;

public interface ObjectWithId extends Serializable {

	 Long getId();
	 
	 void setId(Long id);

}
