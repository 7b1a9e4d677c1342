/*
 * Energy totalizer parameter whose toString shows the value and the unit name; subclasses list the
 * selectable units through getValues.
 */
package com.prividex.fuji.osgi.tariffs.api.dto;

import com.prividex.tasks.api.NamedEnum;

import javafx.collections.ObservableList;

public abstract class Energy<U extends NamedEnum> extends TariffParameter<U> {

	@Override
	public String toString() {
		NamedEnum unit = getUnit();
		String unitName = unit.getName();
		return "Energy: " + getValue() + " mW/pulse (Unit: " + unitName + ")";
	}

	public abstract ObservableList<NamedEnum> getValues();

}
