/*
 * Holds an observable Date value together with two observable unit descriptions, a unit label
 * string and a physical quantity. This lets a date be handled like other quantified properties.
 * Each getter and setter delegates to one of the two inner properties, which callers can also bind
 * to through the property accessors.
 */
package com.prividex.fxcomponents;

import com.prividex.units.conversion.PhysicalQuantity;

import java.util.Date;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class DatePropertyWithUnit extends SimpleObjectProperty<Date> implements QuantifiedProperty<Date> {

    /**
     * Starts as an empty string, so getUnit returns "" until setUnit is called; toString prints
     * this value between angle brackets.
     */
    private StringProperty myUnit = new SimpleStringProperty("");
    /**
     * Holds null until setPhysicalUnit is called.
     */
    private ObjectProperty<PhysicalQuantity<PhysicalQuantity<?>>> physicalUnit = new SimpleObjectProperty<>();

    public DatePropertyWithUnit(Date valueAsDate) {
        super(valueAsDate);
    }

    @Override
    public String getUnit() {
        return this.myUnit.get();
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
    public void setPhysicalUnit(PhysicalQuantity<PhysicalQuantity<?>> unit) {
        physicalUnit.set(unit);
    }

    @Override
    public ObjectProperty<PhysicalQuantity<PhysicalQuantity<?>>> getPhysicalUnitProperty() {
        return physicalUnit;
    }

    @Override
    public String toString() {
        return super.toString() + " Unit: <" + this.myUnit.get() + ">";
    }
}
