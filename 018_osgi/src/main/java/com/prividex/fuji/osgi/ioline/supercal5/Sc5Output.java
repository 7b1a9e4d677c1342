/*
 * Abstract output line that tracks the OutputType record of its index and keeps the active
 * configurator in step with it. The record is read once and then bound to the connection. A change
 * of outputType picks the configurator at that position in myConfigurators, after a
 * getConfigurators call, and falls back to the first entry. Selecting a configurator writes the
 * type back: the mode value of an impulse configurator, otherwise 0.
 */
package com.prividex.fuji.osgi.ioline.supercal5;

import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fxcomponents.QuantifiedIntegerProperty;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.ioline.api.IoLineDetailsItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Sc5Output extends Sc5IoLine implements IoLineDetailsItem<Sc5IoLine> {

	private static final Logger LOG = LoggerFactory.getLogger(Sc5Output.class);
	
	private int myIndex;

	protected Configurator<Sc5IoLine> myConfigurator;

	/**
	 * Configurators indexed by output type code.
	 */
	protected List<Configurator<Sc5IoLine>> myConfigurators = new ArrayList<>(3);

	protected Supercal731DataConnection myConn;

	private QuantifiedIntegerProperty outputType = new QuantifiedIntegerProperty(0);

	public Sc5Output(int index, Supercal731DataConnection myConn) {
		myIndex = index;
		this.myConn = myConn;
		try {

			// The record is read before binding and before the listener below exists, so the start
			// value fires no listener.
			IMbusRecord rec = myConn.getRecord("OutputType-" + myIndex + "-0-0-0");
			if (rec != null) {
				outputType.set(rec.getValueAsInteger());
			}
			
			myConn.bindProperty(outputType, this, Arrays.asList(new String[] { "OutputType-" + myIndex + "-0-0-0" }));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		outputType.addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				getConfigurators();
				// For example, with three configurators, code 2 selects the third one, while code
				// 5 falls back to the first.
				if (newValue.intValue() < myConfigurators.size()) {
					setCurrentConfigurator(myConfigurators.get(newValue.intValue()));
				} else 
					setCurrentConfigurator(myConfigurators.get(0));
			}
		});

	}

	public String getName() {
		return "OUT" + myIndex;
	}

	@Override
	public boolean isInput() {
		return false;
	}

	@Override
	public boolean isOutput() {
		return true;
	}

	/**
	 * Picks a configurator lazily on first use, by the current output type when the list is long
	 * enough, otherwise the first one.
	 */
	public Configurator<Sc5IoLine> getCurrentConfigurator() {
		if (myConfigurator == null) {
			if (getConfigurators().size() > outputType.get()) {
				setCurrentConfigurator(myConfigurators.get(outputType.get()));
			} else {
				setCurrentConfigurator((Configurator) getConfigurators().iterator().next());
			}
			LOG.debug("Reset config to " + myConfigurator.getName());
		}

		return myConfigurator;
	}

	public String getTypeName() {
		return getCurrentConfigurator().getName();
	}

	public String getConfiguration() {
		return getCurrentConfigurator().getConfigurationString();
	}

	/* (non-Javadoc)
	 * @see com.prividex.osgi.ioline.api.IoLineDetailsItem#getIndex()
	 */
	@Override
	public int getIndex() {
		return myIndex;
	}

	/**
	 * Writing outputType here fires its listener when the value changes, which selects the
	 * configurator at the new code.
	 */
	public void setCurrentConfigurator(Configurator<Sc5IoLine> configurator) {
		myConfigurator = configurator;
		if (configurator instanceof Sc5ImpulseOutConfigurator) {
			outputType.set((int) ((Sc5ImpulseOutConfigurator) configurator).getMode().getValue());
		} else {
			outputType.set(0);
		}
	}

}
