package com.prividex.fuji.osgi.datasetservice.entityGateway;

import com.prividex.fuji.osgi.datasetservice.deliveryMechanismBoundary.DefaultFrameDisplayData;
import com.prividex.fuji.osgi.datasetservice.entities.DefaultFrame;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.devices.api.Frame;
import com.prividex.tasks.devices.api.FrameSelectInterface;

import java.util.List;

public interface DefaultFrameDisplayDataGateway<I extends Enum<? extends FrameSelectInterface>, F extends Enum<? extends Frame> & IntegerValueEnum> {

	/**
	 * convert default frames from device
	 * 
	 * @return
	 */
	List<DefaultFrameDisplayData<I, F>> fetchData();

	/**
	 * write DefaultFrame to device
	 * 
	 * @param frame
	 */
	void writeDefaultFrameToMBus(DefaultFrame<I, F> frame);

	/**
	 * read DefaultFrames from device
	 * 
	 * @return
	 */
	List<DefaultFrame<I, F>> readDeviceData();
}
