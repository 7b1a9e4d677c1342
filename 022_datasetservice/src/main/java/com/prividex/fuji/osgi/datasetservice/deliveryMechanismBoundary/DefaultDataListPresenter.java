package com.prividex.fuji.osgi.datasetservice.deliveryMechanismBoundary;

import com.prividex.fuji.osgi.datasetservice.api.FrameDefinition;
import com.prividex.fuji.osgi.datasetservice.entities.DefaultFrame;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.devices.api.Frame;
import com.prividex.tasks.devices.api.FrameSelectInterface;

import java.util.List;

public interface DefaultDataListPresenter<I extends Enum<? extends FrameSelectInterface>, F extends Enum<? extends Frame> & IntegerValueEnum> {

	public void presentData(final List<DefaultFrameDisplayData<I, F>> displayData, final List<DefaultFrame<I, F>> customFrames);
	
	/**
	 * Adds one frame definition to the interface column; the removal method below takes the same
	 * definition type.
	 */
	public void insertDefaultDataIntoInterfaceColumn(final FrameDefinition<F> frameDefinition);
	
	public void removeDefaultDataFromInterfaceColumn(final FrameDefinition<F> frameDefinition);
	
}
