package com.prividex.fuji.osgi.verify.api;

import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.util.Collection;

public interface VerifyService {

	/**
	 * Result keys for VerifyResult entries.
	 */
	public final static String RESULT_KEY_TEMP1 = "CALCULATOR_TEMP1";
	public final static String RESULT_KEY_TEMP2 = "CALCULATOR_TEMP2";
	public final static String RESULT_KEY_ENERGY1 = "CALCULATOR_ENERGY1";
	public final static String RESULT_KEY_ENERGY2 = "CALCULATOR_ENERGY2";

	/**
	 * 
	 * @return the unique identifier for the device data this service can read
	 */
	String getTypeId();

	/**
	 * starts recording a volume value for further calculation of actual device
	 * flow, this last until {@code recordEndVolume} is called.
	 * 
	 * @return the actual start volume.
	 */
	double recordStartVolume();

	/**
	 * finishes recording a volume value for further calculation of actual device
	 * flow.
	 * 
	 * @return the actual end volume.
	 */
	double recordEndVolume();

	/*
	 * Returns CSV file containing results of flow calculated between start and end
	 * volume.
	 */
	InputStream getFlowResultsAsStream(double referenceWeight, double waterTemperature);

	/*
	 * Returns CSV file containing results of analog data recorded.
	 */
	InputStream getIntegratorResultsAsStream(Double temperatureBath1, Double temperatureBath2, Double volumeSimulated,
			Double temperatureSensor1, Double temperatureSensor2, Double energyTest, Double energyTariff1,
			String energyUnit);

	/**
	 * 
	 * @return results from the simulation of a volume usage
	 */
	Collection<VerifyResult> simulateVolume();

	/**
	 * Volume used by the volume simulation.
	 */
	double getSimulatedVolume();

	/**
	 * updates generating energy pulses depending on selected flag.
	 */
	void setEnergyBurstMode(boolean enabled);

	boolean isEnergyBurstMode();

	/**
	 * updates generating volume pulses depending on selected flag.
	 */
	void setVolumeBurstMode(boolean enabled);

	boolean isVolumeBurstMode();

	/**
	 * Listeners are told of burst mode changes under the property names "energyBurstMode" and
	 * "volumeBurstMode".
	 */
	void addPropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);
}
