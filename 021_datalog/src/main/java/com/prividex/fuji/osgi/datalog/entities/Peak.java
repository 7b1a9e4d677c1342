package com.prividex.fuji.osgi.datalog.entities;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.i18n.translate.Translator;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.tasks.api.BitMaskEnum;
import com.prividex.tasks.api.DataLogEnum;
import com.prividex.tasks.supercal5.Supercal5DataLogPeak;

import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class representation of a single peak datalog.
 */
public class Peak<T extends Enum<T> & DataLogEnum<T> & BitMaskEnum> extends Datalog<T> {
	private static final Logger LOG = LoggerFactory.getLogger(Peak.class);

	private int myIndex;
	PeakConfigurator<T> myConfigurator;
	Collection<Configurator<Datalog<T>>> myConfigurators = new ArrayList<Configurator<Datalog<T>>>();
	private Average<T> averageData;
	
	/**
	 * The configurator list is always empty at this point, so exactly one PeakConfigurator is
	 * created, and its own constructor already reads the connection.
	 */
	public Peak(int index, BufferedMBusDataConnection myConn, Translator translator, T type) {
		myIndex = index;
		this.type = type;
		this.translator = translator;
		if (myConfigurators.size() == 0) {
			myConfigurators.add(new PeakConfigurator<T>(this, myConn));
		}
	}

	@Override
	public int getIndex() {
		return myIndex;
	}

	/**
	 * Return the configuration string of the current configurator.
	 *
	 * @return the selected values bitmask list of this peak
	 */
	public String getConfiguration() {
		return getCurrentConfigurator().getConfigurationString();
	}

	@Override
	public String getName() {
		return getUiString(getType());
	}

	public Collection<Configurator<Datalog<T>>> getConfigurators() {
		return myConfigurators;
	}

	/**
	 * Return this peak's current configurator.<br>
	 * If internal field is {@code null} it will initiate the field to the first
	 * configurator in the {@link #getConfigurators() Collection}.
	 * 
	 * @return the current PeakConfigurator
	 */
	@Override
	public PeakConfigurator<T> getCurrentConfigurator() {
		// The first configurator is chosen lazily, and a non-empty list is assumed. The cast in
		// setCurrentConfigurator means any other Configurator type throws a ClassCastException
		// here.
		if (myConfigurator == null) {
			setCurrentConfigurator(getConfigurators().iterator().next());
			LOG.debug("Reset config to "+myConfigurator.getName());
		}

		return myConfigurator;
	}

	public void setCurrentConfigurator(Configurator<Datalog<T>> configurator) {
		myConfigurator = (PeakConfigurator<T>)configurator;
		
	}

	public Average<T> getAverageData() {
		return averageData;
	}

	public void setAverageData(Average<T> average) {
		averageData = average;
	}

	@Override
	public int getRecordStorageSize(BitMaskEnum mbusValue) {
		return 	((Supercal5DataLogPeak)mbusValue).getStorageSize();
	}
}
