/*
 * Mutable DataPoint that keeps a position index and holds flow and error in JavaFX properties, so
 * UI controls can bind to them while the getters return plain doubles.
 */
package com.prividex.devices.sq1.osgi.deviation_curves.impl;

import com.prividex.fuji.osgi.deviationcurves.api.DataPoint;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;

public class SimpleDataPoint implements DataPoint {
	private int index;
	/**
	 * The property's bean is this point and its name is "flow", for listeners that inspect the
	 * source.
	 */
	private final Property<Number> flowProperty = new SimpleObjectProperty<>(this, "flow");
	private final Property<Number> errorProperty = new SimpleObjectProperty<>(this, "error");

	SimpleDataPoint(int index, double flow, double error) {
		this.index = index;
		// Both properties are set here, so the getters never start out with a null value.
		setFlow(flow);
		setError(error);
	}

	@Override
	public int getIndex() {
		return index;
	}

	/**
	 * The deviation curve service sorts points by this index.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	public Property<Number> flowProperty() {
		return flowProperty;
	}

	public void setFlow(double value) {
		flowProperty().setValue(value);
	}

	@Override
	public double getFlow() {
		return flowProperty().getValue().doubleValue();
	}

	public Property<Number> errorProperty() {
		return errorProperty;
	}

	public void setError(double value) {
		errorProperty().setValue(value);
	}

	@Override
	public double getError() {
		return errorProperty().getValue().doubleValue();
	}

}
