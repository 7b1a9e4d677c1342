/*
 * Binds a property of any IntegerValueEnum type T to an Integer property through each constant's
 * integer value, with a lookup table for the reverse direction.
 */
package com.prividex.fxcomponents.bindings;

import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.Property;

public class SonEnum2IntBinding<T extends IntegerValueEnum> extends SonBidirectionalBinding<T,Integer> {

	private Map<Integer,T> enumValues = new HashMap<Integer, T>();
	
	public SonEnum2IntBinding(Property<T> property1, Property<Integer> property2) {
		super(property1, property2);
		for(IntegerValueEnum e : property1.getValue().getClass().getEnumConstants()) {
			// If two constants share an integer value, the one declared later overwrites the
			// earlier one in the table.
			enumValues.put(e.getIntegerValue(), (T)e);
		}
	}
	
	@Override
	protected Integer convert(T enumValue) {
		if(enumValue == null) {
			return null;
		} else {
			return enumValue.getIntegerValue();
		}
	}

	@Override
	protected T inverseConvert(Integer value) {
		if(value == null) {
			return null;
		} else {
			// An integer with no matching constant gives null.
			return enumValues.get(value.intValue());
		}
	}

}
