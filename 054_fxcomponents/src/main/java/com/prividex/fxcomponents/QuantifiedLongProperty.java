/*
 * Long property that also carries a unit string, starting empty, and a physical unit, starting
 * null, each as its own observable property, so a field can watch the value and the units
 * separately.
 */
package com.prividex.fxcomponents;

import com.prividex.units.conversion.PhysicalQuantity;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * {@link QuantifiedLongProperty} is a {@link Property} that contains both a unit (as a String property) and a numeric value (modelled as
 * a {@link SimpleLongProperty} 
 *
 */
public class QuantifiedLongProperty extends SimpleLongProperty implements QuantifiedProperty<Number> {

	private StringProperty myUnit = new SimpleStringProperty("");
	private ObjectProperty<PhysicalQuantity<PhysicalQuantity<?>>> physicalUnit = new SimpleObjectProperty<>();

	public QuantifiedLongProperty(Long valueAsLong) {
		// Unboxes the Long into the long value; a null argument throws NullPointerException.
		super(valueAsLong);
		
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
		this.myUnit.set(unit);
	}
	
	@Override
	public PhysicalQuantity<PhysicalQuantity<?>> getPhysicalUnit() {
		return physicalUnit.get();
	}

	@Override
	public void setPhysicalUnit(PhysicalQuantity<PhysicalQuantity<?>> physicalPropertyUnit) {
		// Setting the same object again fires no change event, so listening fields are not
		// refreshed.
		physicalUnit.set(physicalPropertyUnit);
		
	}
	
	@Override
	public ObjectProperty<PhysicalQuantity<PhysicalQuantity<?>>> getPhysicalUnitProperty() {
		return physicalUnit;
	}	
	
	@Override
	public String toString() {
		// The unit is appended right after the superclass text, with no separator before "Unit: ".
		return super.toString() + "Unit: " + myUnit.get();
	}
}
