/*
 * Holds one chart sample: an x value of epoch milliseconds, a y value and a unit string, each in a
 * JavaFX property so that HistoryGraphView can bind chart data points to them. The constructor
 * fills all three properties.
 */
package com.prividex.fuji.osgi.ui.history;

import com.prividex.fxcomponents.chart.ChartDataPoint;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;

public class HistoryGraphDataPoint implements ChartDataPoint {
    
    private final Property<Number> valueProperty = new SimpleObjectProperty<>(this, "value");
    private final Property<Number> dateNumberProperty = new SimpleObjectProperty<>(this, "date");
	private final Property<String> unitPropertry = new SimpleObjectProperty<>(this, "unit");

    
    public HistoryGraphDataPoint(double dateAsMillis, double value, String physicalUnit) {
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
     * The cast holds because setValue stores an autoboxed double; a Number of another type set
     * through the property would fail here.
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
	
	public double getDate() {
		return (Double) dateAsNumberProperty().getValue();
	}
	
	public Property<String> unitProperty() {
		return unitPropertry ;
	}

	public void setUnit(String value) {
		unitPropertry.setValue(value);
	}
	
	public String getUnit() {
		return unitProperty().getValue();
	}
	
	@Override
	public String toString() {
		// Formats as "date value", for example "1000.0 3.5".
		return dateNumberProperty.getValue().toString() + " " + valueProperty.getValue().toString();
	}
	
}
