package com.prividex.fxcomponents;

import javafx.beans.property.Property;

/**
 * A field that is itself a Property, so it can be bound like its value.
 */
public interface SonField<T> extends Property<T> {

	/**
	 * returns this objects value property
	 *
	 * @return value property of type T
	 */
	Property<T> valueProperty();

	/**
	 * returns the same value as getEditable from TextInputControl
	 *
	 * @return boolean
	 */
	public boolean getEditable();

}
