/*
 * Holds the conditions under which a tariff is active, the output they drive, and a flag whose
 * changes are sent to java.beans listeners as "value". toString joins the criteria with OR.
 * register and unregister pass the output, not this object, to an M-Bus data connection.
 */
package com.prividex.fuji.osgi.tariffs.api.dto;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class ActivationCriteria {

	protected final BooleanProperty isActiveTrue = new SimpleBooleanProperty(true) ;

	protected final ObservableList<Criterion> criteria = FXCollections.observableArrayList();

	protected final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}

	/**
	 * A shared, immutable empty list, so getOutputs always returns no outputs and callers cannot
	 * add to it.
	 */
	protected final Collection<String> availableOutputs = Collections.emptyList();

	protected final Output output;

	public ActivationCriteria(Output output) {
		super();
		// Forwards only real changes of the flag, because JavaFX change listeners are not called
		// when the same value is set again.
		isActiveTrue.addListener((observable, oldValue, newValue) -> pcs.firePropertyChange("value", oldValue, newValue));

		this.output = output;
	}


	public BooleanProperty getActiveTrue() {
		return isActiveTrue;
	}

	public Collection<String> getOutputs() {
		return availableOutputs;
	}

	public Output getOutput() {
		return output;
	}

	public ObservableList<Criterion> getCriteria() {
		return criteria;
	}

	public boolean isEmpty() {
		return criteria.isEmpty();
	}

	@Override
	public String toString() {
		List<String> crit = criteria.stream()
					.map(c -> c.toString())
					.collect(Collectors.toList());
		// Example: two criteria that print as A and B give "A OR B", and an empty list gives an
		// empty string.
		return String.join(" OR ", crit);
	}

	/**
	 * Returns this object so the call can be used inside an expression.
	 */
	public Object unregister(BufferedMBusDataConnection dataConn) {
		dataConn.unregister(output);
		return this;
	}

	public void register(BufferedMBusDataConnection dataConn) {
		dataConn.register(output);
	}
}
