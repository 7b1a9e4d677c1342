package com.prividex.fuji.osgi.datasetservice.entityGateway;

import com.prividex.fuji.osgi.datasetservice.entities.CustomFrame;
import com.prividex.tasks.devices.api.MbusRecordId;

import java.util.List;

/**
 * Gateway between custom frame entities and the device; R is the device specific records enum,
 * also used as MbusRecordId.
 */
public interface DatasetDisplayDataGateway<R extends Enum<R> & MbusRecordId<R>> {
	
	/**
	 * read DeviceCustomFrames from device
	 * 
	 * @return
	 */
	List<CustomFrame<R>> readDeviceCustomFrames();

	/**
	 * store CustomFrame in device
	 * 
	 * @param customFrame
	 */
	void writeCustomFrameToMBus(CustomFrame<R> customFrame);

	/**
	 * get records for a given frame id
	 * 
	 * @param frameId
	 * @return
	 */
	List<MbusRecordId<R>> getFrameMbusRecords(int frameId);
}
