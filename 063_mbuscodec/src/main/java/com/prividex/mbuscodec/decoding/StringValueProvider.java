package com.prividex.mbuscodec.decoding;

/**
 * Lets a value go to text and back for display or editing.
 */
public interface StringValueProvider {

	/**
	 * converts value to string representation
	 */
	String getValueAsString();

	/**
	 * gets the Object corresponding to String representation of value
	 */
	Object fromStringValue(String valueAsString);
	
}
