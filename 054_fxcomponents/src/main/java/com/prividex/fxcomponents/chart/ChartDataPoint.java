/*
 * Contract for a chart point whose date is held as a number, together with a numeric value and a
 * unit string, each exposed as a property and as a plain getter and setter.
 */
package com.prividex.fxcomponents.chart;

import javafx.beans.property.Property;

public interface ChartDataPoint {

	Property<Number> dateAsNumberProperty();
	
	void setDate(double value);
	double getDate();
	
	Property<Number> valueProperty();
	
	void setValue(double value);
	double getValue();
	
	Property<String> unitProperty();
	
	void setUnit(String value);
	String getUnit();
	
}
