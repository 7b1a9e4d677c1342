package com.prividex.fuji.osgi.readout.api;

import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutDisplayData;

import java.beans.PropertyChangeListener;
import java.util.List;

import javafx.beans.property.BooleanProperty;

/**
 * Readout services also listen for property changes so they can react to events from the data
 * connection.
 */
public interface ReadoutService extends PropertyChangeListener{

	/**
	 * Listeners registered here receive this service's events, such as DataReady and
	 * ReadoutDataBinding.
	 */
	public void addPropertyChangeListener(PropertyChangeListener pcl);
	public void removePropertyChangeListener(PropertyChangeListener pcl);

	/**
	 * Signals that the {@link ReadoutService} is busy making a read out. This is the same as the
	 * {@link BufferedMBusDataConnection} property state.
	 * @return True if a readout request has been sent but no data is received yet.
	 */
	public BooleanProperty getBusyProperty();

	/**
	 * Event method that must initiate the process by 
	 * reading the {@link BufferedMBusDataConnection}
	 * or {@link MBusCache}. It is not specified how to store
	 * the results of this method. 
	 * @param readType The name of the requested readout type.
	 * @return A list of {@link ReadoutDisplayData} that represents the requested data.
	 */
	public List<ReadoutDisplayData> readDevice(String readType);

	/** A list of valid readout commands. Those will be displayed in a menu or similar.*/
	public List<String> getChoiceBoxValues();

}
