package com.prividex.fuji.osgi.datasetservice.deliveryMechanismBoundary;

import com.prividex.fuji.osgi.datasetservice.entities.CustomFrame;
import com.prividex.tasks.devices.api.MbusRecordId;

import java.util.List;

/**
 * @brief An output data used in the dataset service to display the available custom frames depending the input data.
 */ 
public class DatasetDisplayData {
	
	/**
	 * Holds the caller's list directly; later changes by the caller show up here.
	 */
	private List<MbusRecordId> availableCustomFrames;
	private CustomFrame customFrame;

	public DatasetDisplayData(final List<MbusRecordId> availableCustomFrames, final CustomFrame customFrame) {
		this.availableCustomFrames = availableCustomFrames;
		this.setCustomFrame(customFrame);
	}

	public List<MbusRecordId> getAvailableCustomFrames() {
		return availableCustomFrames;
	}

	/**
	 * Replaces the same list that getAvailableCustomFrames returns, despite the different name.
	 */
	public void setAvailableFrames(List<MbusRecordId> availableFrames) {
		this.availableCustomFrames = availableFrames;
	}
	
	public CustomFrame getCustomFrame() {
		return customFrame;
	}

	public void setCustomFrame(CustomFrame customFrame) {
		this.customFrame = customFrame;
	}
	
	
}
