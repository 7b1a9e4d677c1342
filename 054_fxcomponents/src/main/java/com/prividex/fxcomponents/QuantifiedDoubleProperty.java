/*
 * Observable double that also carries a unit text and a physical quantity, each in its own
 * property so bindings can follow unit changes as well as value changes.
 */
package com.prividex.fxcomponents;

import com.prividex.units.conversion.PhysicalQuantity;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class QuantifiedDoubleProperty extends SimpleDoubleProperty implements QuantifiedProperty<Number> {

	/**
	 * Starts as an empty string, so toString ends with "Unit: " until a unit is set.
	 */
	private StringProperty myUnit = new SimpleStringProperty("");
	/**
	 * Holds no value until setPhysicalUnit is called, so getPhysicalUnit returns null before that.
	 */
	private ObjectProperty<PhysicalQuantity<PhysicalQuantity<?>>> physicalUnit = new SimpleObjectProperty<>();

	public QuantifiedDoubleProperty(Double valueAsDouble) {
		super(valueAsDouble);
	}

	@Override
	public String getUnit() {
		return myUnit.get();
	}

	@Override
	public StringProperty getUnitProperty() {
		return myUnit;
	}

	@Override
	public void setUnit(String unit) {
		myUnit.set(unit);
	}

	@Override
	public PhysicalQuantity<PhysicalQuantity<?>> getPhysicalUnit() {
		return physicalUnit.get();
	}

	@Override
	public void setPhysicalUnit(PhysicalQuantity<PhysicalQuantity<?>> unit) {
		this.physicalUnit.set(unit);
	}

	@Override
	public ObjectProperty<PhysicalQuantity<PhysicalQuantity<?>>> getPhysicalUnitProperty() {
		return physicalUnit;
	}

	@Override
	public String toString() {
		return super.toString() + "Unit: " + myUnit.get();
	}

}
