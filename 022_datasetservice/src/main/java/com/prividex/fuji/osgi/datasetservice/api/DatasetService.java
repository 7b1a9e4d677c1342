package com.prividex.fuji.osgi.datasetservice.api;

import com.prividex.fuji.osgi.datasetservice.entityGateway.DatasetDisplayDataGateway;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.devices.api.MbusRecordId;

import java.beans.PropertyChangeListener;
import java.util.List;

import javafx.beans.binding.BooleanBinding;

/**
 * @brief Interface providing access to the dataset based definitions of the application that is to be
 * displayed.
 */
public interface DatasetService<R extends Enum<R> & MbusRecordId<R>> extends PropertyChangeListener, DatasetDisplayDataGateway<R> {

	/**
	 * @brief Method to register changes in property.
	 */
	public void addPropertyChangeListener(final PropertyChangeListener listener);
	
	/**
	 * @brief Method to remove property change listeners.
	 */
	public void removePropertyChangeListener(final PropertyChangeListener listener);

	/**
	 * @brief Method that checks if the dataset has a LoRa module.
	 */
	default boolean hasLoraModule() {
		// Returning false here makes CustomFrame skip every LoRa branch, so its LoRa lengths stay
		// 0 and totalFrameLength counts encryption records normally.
		return false;
	}
	
	/**
	 * @brief Method that checks if the application has a predefined order of records. This affects
	 * the filling methods that sort the available records.
	 */
	default boolean hasPredefinedRecordsOrder() {
		return false;
	}
	
	/*
	 * Methods for the short/long frame display in the procedure fields:
	 */
	@Deprecated
	BooleanBinding hasEmptyShortFrame();

	@Deprecated
	BooleanBinding hasEmptyLongFrame();
	
	@Deprecated
	String getEmptyShortFrameText();

	@Deprecated
	String getEmptyLongFrameText();
	
	/**
	 * Returns null, not an empty list, when not overridden, so callers must check for null before
	 * iterating.
	 */
	default List<TaskAlert> getAlerts(final int frameId) {
		return null;
	}
	
	/**
	 * Paired with hasLoraModule in CustomFrame; both must be true for a frame to be treated as
	 * LoRa.
	 */
	default boolean isLoRaFrame(final int frameId) {
		return false;
	}
	
	/**
	 * Maps a record to the frame it belongs to.
	 */
	public int getFrameNumber(R record);
	
	public int getRecordId(R record);

}
