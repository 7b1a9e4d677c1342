/*
 * Output port for a custom-frame view: presentData passes display entries with their frames, and
 * the other methods add a record at a column index or remove it.
 */
package com.prividex.fuji.osgi.datasetservice.deliveryMechanismBoundary;

import com.prividex.fuji.osgi.datasetservice.entities.CustomFrame;
import com.prividex.tasks.devices.api.MbusRecordId;

import java.util.List;

public interface CustomDataListPresenter {

	public void presentData(final List<DatasetDisplayData> displayData, final List<CustomFrame> customFrames);
	
	public void insertCustomDataIntoFrameColumn(final MbusRecordId displayData, final int columnIndex);
	
	public void removeCustomDataFromFrameColumn(final MbusRecordId displayData);

}
