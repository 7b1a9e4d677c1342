/*
 * Abstract output whose open-or-closed logic and name live in JavaFX properties supplied by
 * subclasses; the getters and setters delegate to those properties. init sends changes of both
 * properties to java.beans listeners as "isActiveOpen" and "name". A subclass must call init once
 * its properties exist, or no events are sent.
 */
package com.prividex.fuji.osgi.tariffs.api.dto;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;

public abstract class Output {

	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}

	protected void init() {
		// Each call to init adds another pair of listeners, so calling it twice sends every event
		// twice.
		activeOpenPropery().addListener((observable, oldValue, newValue) -> pcs.firePropertyChange("isActiveOpen", oldValue, newValue));
		nameProperty().addListener((observable, oldValue, newValue) -> pcs.firePropertyChange("name", oldValue, newValue));
	}

	public abstract ObjectProperty<Logic> activeOpenPropery();
	public Logic getIsActiveOpen() {
		return activeOpenPropery().get();
	}
	public void setIsActiveOpen(Logic newValue) {
		activeOpenPropery().set(newValue);
	}

	public abstract StringProperty nameProperty();
	public String getName() {
		return nameProperty().get();
	}
	public void setName(String newValue) {
		nameProperty().set(newValue);
	}

	public enum Logic {
		Open,
		Closed
	}
}
