/*
 * Associates an M-Bus interface constant with its list of frame definitions and an optional module
 * configuration; a non-null configuration is what marks the entry as configurable.
 */
package com.prividex.fuji.osgi.datasetservice.entities;

import com.prividex.fuji.osgi.datasetservice.api.FrameDefinition;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.devices.api.Frame;
import com.prividex.tasks.devices.api.FrameSelectInterface;

import java.util.List;

/**
 * @brief An object encapsuling the default frame definition of the different frame select interface.
 */
public class DefaultFrame<I extends Enum<? extends FrameSelectInterface>, F extends Enum<? extends Frame> & IntegerValueEnum> {
	
	private List<FrameDefinition<F>> frames;
	private I mBusInterface;
	private MbusEnum mbusModuleConfiguration;

	/**
	 * Leaves all fields null; getFrames and getInterface return null until the setters run.
	 */
	public DefaultFrame() {
		
	}
	
	public DefaultFrame(final List<FrameDefinition<F>> frames, final I mBusInterface) {
		this.setFrames(frames);
		this.setInterface(mBusInterface);
	}
	
	public List<FrameDefinition<F>> getFrames() {
		return frames;
	}
	
	public void setFrames(List<FrameDefinition<F>> frames) {
		this.frames = frames;
	}

	public I getInterface() {
		return mBusInterface;
	}

	public void setInterface(I mBusInterface) {
		this.mBusInterface = mBusInterface;
	}

	/**
	 * True exactly when the module configuration is non-null; setting it back to null makes the
	 * entry non-configurable again.
	 */
	public boolean isConfigurable() {
		return this.mbusModuleConfiguration != null;
	}
		
	public MbusEnum getMbusModuleConfiguration() {
		return mbusModuleConfiguration;
	}

	public void setMbusModuleConfiguration(MbusEnum mbusModuleConfiguration) {
		this.mbusModuleConfiguration = mbusModuleConfiguration;
	}

	
}
