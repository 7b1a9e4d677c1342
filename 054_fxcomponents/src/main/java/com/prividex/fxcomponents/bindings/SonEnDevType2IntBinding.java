/*
 * Binds an EN13757_DeviceType property to a number property through the device type's numeric
 * value. A lookup table built from the enum constants serves the reverse direction.
 */
package com.prividex.fxcomponents.bindings;

import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.Property;

public class SonEnDevType2IntBinding extends SonBidirectionalBinding<EN13757_DeviceType,Number> {

	private Map<Integer,EN13757_DeviceType> enumValues = new HashMap<Integer, EN13757_DeviceType>();

	public SonEnDevType2IntBinding(Property<EN13757_DeviceType> property1, Property<Number> property2) {
		super(property1, property2);
		// property1 must hold a non-null value here, because its runtime class supplies the
		// constants. The table is filled only after the super constructor has already synced
		// property2.
		for(EN13757_DeviceType e : property1.getValue().getClass().getEnumConstants()) {
			enumValues.put((int)e.getValue(), e);
		}
	}

	@Override
	protected Number convert(EN13757_DeviceType enumValue) {
		if(enumValue == null) {
			return null;
		} else {
			return (int)enumValue.getValue();
		}
	}

	@Override
	protected EN13757_DeviceType inverseConvert(Number value) {
		if(value == null) {
			return null;
		} else {
			// A number with no matching constant gives null.
			return enumValues.get(value.intValue());
		}
	}

}
