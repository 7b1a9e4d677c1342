/*
 * Holds one chart point: a numeric value, an x-position given as epoch milliseconds, and a unit
 * string, each kept in a JavaFX property so a chart can bind to it and follow later changes.
 */
package com.prividex.fuji.osgi.ui.readout;

import com.prividex.fxcomponents.chart.ChartDataPoint;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;

public class ReadoutGraphDataPoint implements ChartDataPoint {

    private final Property<Number> valueProperty = new SimpleObjectProperty<Number>(this, "value");
    private final Property<Number> dateNumberProperty = new SimpleObjectProperty<Number>(this, "date");
    private final Property<String> unitPropertry = new SimpleObjectProperty<String>(this, "unit");

    public ReadoutGraphDataPoint(double dateAsMillis, double value, String physicalUnit) {
        setValue(value);
        setDate(dateAsMillis);
        setUnit(physicalUnit);
    }

    public Property<Number> valueProperty() {
        return valueProperty;
    }

    public void setValue(double value) {
        valueProperty().setValue(value);
    }

    /**
     * The cast to Double holds because setValue boxes a double, but the property itself accepts
     * any Number.
     */
    public double getValue() {
        return (Double) valueProperty().getValue();
    }

    public Property<Number> dateAsNumberProperty() {
        return dateNumberProperty;
    }

    public void setDate(double value) {
        dateAsNumberProperty().setValue(value);
    }

    /**
     * The same cast rule as getValue applies, because setDate stores a boxed double.
     */
    public double getDate() {
        return (Double) dateAsNumberProperty().getValue();
    }

    public Property<String> unitProperty() {
        return unitPropertry;
    }

    public void setUnit(String value) {
        unitPropertry.setValue(value);
    }

    public String getUnit() {
        return unitProperty().getValue();
    }

    @Override
    public String toString() {
        // Prints the epoch-millisecond date, then the value, without the unit.
        return dateNumberProperty.getValue().toString() + " " + valueProperty.getValue().toString();
    }
}
