/*
 * Holds one point of a deviation curve as an index plus flow and error values. The two values live
 * in JavaFX object properties, so bindings and listeners can observe them. The double getters and
 * setters read and write through those same properties.
 */
package com.prividex.fuji.osgi.deviation_curves.impl;

import com.prividex.fuji.osgi.deviationcurves.api.DataPoint;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;

public class SimpleDataPoint implements DataPoint {

    private int index;
    /**
     * Bound to this bean under the name "flow", so change events name their source; it holds null
     * until the constructor sets it.
     */
    private final Property<Number> flowProperty = new SimpleObjectProperty<>(this, "flow");
    private final Property<Number> errorProperty = new SimpleObjectProperty<>(this, "error");

    /**
     * Package-private, so points are created inside this package; the setters box each double into
     * the property.
     */
    SimpleDataPoint(int index, double flow, double error) {
        this.index = index;
        this.setFlow(flow);
        this.setError(error);
    }

    @Override
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public Property<Number> flowProperty() {
        return flowProperty;
    }

    public void setFlow(double value) {
        this.flowProperty().setValue(value);
    }

    @Override
    public double getFlow() {
        // Unboxes the stored Number; setFlow always stores a Double through autoboxing.
        return (Double) flowProperty().getValue();
    }

    @Override
    public Property<Number> errorProperty() {
        return errorProperty;
    }

    public void setError(double value) {
        this.errorProperty().setValue(value);
    }

    @Override
    public double getError() {
        return (Double) errorProperty().getValue();
    }

}
