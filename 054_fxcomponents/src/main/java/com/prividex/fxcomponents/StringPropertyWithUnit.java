/*
 * A string JavaFX property that also carries a unit, held both as free text and as a
 * PhysicalQuantity in separate properties. The two are set independently, and nothing here keeps
 * them in step.
 */
package com.prividex.fxcomponents;

import com.prividex.units.conversion.PhysicalQuantity;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class StringPropertyWithUnit extends SimpleStringProperty implements QuantifiedProperty<String> {
    /**
     * The text unit starts as an empty string, not null, so toString prints "<>" until one is set.
     */
    private StringProperty myUnit = new SimpleStringProperty("");
    /**
     * The physical unit starts null until setPhysicalUnit is called.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private ObjectProperty<PhysicalQuantity<PhysicalQuantity<?>>> physicalUnit = (ObjectProperty) new SimpleObjectProperty<>();

    public StringPropertyWithUnit(String valueAsString) {
    	super(valueAsString);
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
        physicalUnit.set(unit);
    }

    @Override
	public ObjectProperty<PhysicalQuantity<PhysicalQuantity<?>>> getPhysicalUnitProperty() {
        return physicalUnit;
    }

    @Override
    public String toString() {
        // Appends the text unit to the usual property description, for example "... Unit: <m>".
        return super.toString() + " Unit: <" + myUnit.get() + ">";
    }
}
