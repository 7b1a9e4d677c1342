/*
 * Maps a Boolean property to a number property, with true becoming trueVal and false becoming
 * falseVal.
 */
package com.prividex.fxcomponents.bindings;

import javafx.beans.property.Property;

public class SonBoolean2NumberBinding extends SonBidirectionalBinding<Boolean,Number> {

	private final int trueValue;
	private final int faleValue;

	public SonBoolean2NumberBinding(Property<Boolean> property1, Property<Number> property2, int trueVal, int falseVal) {
		super(property1, property2);
		this.trueValue = trueVal;
		this.faleValue = falseVal;
		// The super constructor converted before the mapping values were set
		property2.setValue(convert(property1.getValue()));
	}

	@Override
	protected Number convert(Boolean value) {
		return value ? trueValue : faleValue;
	}

	@Override
	protected Boolean inverseConvert(Number value) {
		// Null reads as false, and so does any number other than trueValue: with trueVal 1 and
		// falseVal 0, the value 7 gives false.
		if(value == null) {
			return false;
		} else {
			return value.intValue() == trueValue;
		}
	}

}
