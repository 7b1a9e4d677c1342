/*
 * Bundles one DefaultFrame with the frame definitions offered for it and a list of M-Bus module
 * configurations, as the entry type presentData receives. Lists are stored and returned as the
 * same references, so changes made by either side are shared.
 */
package com.prividex.fuji.osgi.datasetservice.deliveryMechanismBoundary;

import com.prividex.fuji.osgi.datasetservice.api.FrameDefinition;
import com.prividex.fuji.osgi.datasetservice.entities.DefaultFrame;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.devices.api.Frame;
import com.prividex.tasks.devices.api.FrameSelectInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief An output data used in the dataset service to display the available default frames depending the interface/frame.
 */ 
public class DefaultFrameDisplayData<I extends Enum<? extends FrameSelectInterface>, F extends Enum<? extends Frame> & IntegerValueEnum> {

	/**
	 * Candidate frames for the default frame, kept as the caller's list reference.
	 */
	private List<FrameDefinition<F>> availableDefaultFrames;
	private DefaultFrame<I, F> defaultFrame;
	/**
	 * Starts as an empty ArrayList, so the getter returns null only if the setter was given null.
	 */
	private List<MbusEnum> mbusModuleConfigurations;

	/**
	 * Takes the two lists by reference; module configurations are not a constructor argument and
	 * start empty.
	 */
	public DefaultFrameDisplayData(final List<FrameDefinition<F>> availableDefaultFrames, final DefaultFrame<I, F> defaultFrame) {
		this.availableDefaultFrames = availableDefaultFrames;
		this.setDefaultFrame(defaultFrame);
		this.mbusModuleConfigurations = new ArrayList<MbusEnum>();
	}

	public List<FrameDefinition<F>> getAvailableDefaultFrames() {
		return availableDefaultFrames;
	}

	public void setAvailableDefaultFrames(List<FrameDefinition<F>> availableDefaultFrames) {
		this.availableDefaultFrames = availableDefaultFrames;
	}

	public DefaultFrame<I, F> getDefaultFrame() {
		return defaultFrame;
	}

	public void setDefaultFrame(DefaultFrame<I, F> defaultFrame) {
		this.defaultFrame = defaultFrame;
	}

	public List<MbusEnum> getMbusModuleConfigurations() {
		return mbusModuleConfigurations;
	}

	public void setMbusModuleConfigurations(List<MbusEnum> mbusModuleConfigurations) {
		this.mbusModuleConfigurations = mbusModuleConfigurations;
	}

}
