/*
 * An observable value paired with a unit, held both as a text name and as a physical quantity;
 * each form has a getter, a setter and a bindable property.
 */
package com.prividex.fxcomponents;

import com.prividex.units.conversion.PhysicalQuantity;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.StringProperty;

/**
 * A quantified property is a property that belongs to a {@link PhysicalQuantity physicalQuantity}
 *
 */
public interface QuantifiedProperty<T> extends Property<T>{
	
	public String getUnit();
	
	public void setUnit(String unit);
	
	public StringProperty getUnitProperty();
	
	public PhysicalQuantity<PhysicalQuantity<?>> getPhysicalUnit();
	
	public void setPhysicalUnit(PhysicalQuantity<PhysicalQuantity<?>> unit) ;
	
	public ObjectProperty<PhysicalQuantity<PhysicalQuantity<?>>> getPhysicalUnitProperty();
	
}
