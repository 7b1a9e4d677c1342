/*
 * Package-private base for tariff parameters that keeps the value, unit and override flag in
 * JavaFX properties supplied by subclasses. init sends changes of each property to java.beans
 * listeners as "value", "unit" and "overrideValues". Until a subclass calls init, the setters
 * still change the properties but no events reach those listeners.
 */
package com.prividex.fuji.osgi.tariffs.api.dto;

import com.prividex.tasks.api.NamedEnum;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;

abstract class TariffParameter<U extends NamedEnum> {

	protected final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}

	protected void init() {
		valueProperty().addListener((observable, oldValue, newValue) -> pcs.firePropertyChange("value", oldValue, newValue));
		unitProperty().addListener((observable, oldValue, newValue) -> pcs.firePropertyChange("unit", oldValue, newValue));
		overridePropery().addListener((observable, oldValue, newValue) -> pcs.firePropertyChange("overrideValues", oldValue, newValue));
	}

	public TariffParameter() {
		super();
	}

	public abstract IntegerProperty valueProperty();
	/**
	 * Boxes the int read from the property, so the result is never null.
	 */
	public Integer getValue() {
		return valueProperty().get();
	}
	public void setValue(int newValue) {
		valueProperty().set(newValue);
	}

	/**
	 * The property is typed as any NamedEnum, not only the type parameter U, so a unit of any
	 * NamedEnum type can be set.
	 */
	public abstract ObjectProperty<NamedEnum> unitProperty();
	public NamedEnum getUnit() {
		return unitProperty().get();
	}
	public void setUnit(NamedEnum newValue) {
		unitProperty().set(newValue);
	}

	public abstract BooleanProperty overridePropery();
	public boolean getOverrideValues() {
		return overridePropery().get();
	}
	public void setOverrideValues(boolean newValue) {
		overridePropery().set(newValue);
	}

}
