/*
 * Wraps one frame enum constant as a FrameDefinition, taking its name and integer value from the
 * constant and adding a mutable disabled flag that starts false.
 */
package com.prividex.fuji.osgi.datasetservice.api;

import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.devices.api.Frame;

/**
 * @brief A default frame implementation, used by the dataset service or the application to display 
 * the available frames
 */
public class FrameDefinitionImpl<F extends Enum<? extends Frame> & IntegerValueEnum> implements FrameDefinition<F> {
		
	private F myFrame;
	private boolean isDisable;
		
	public FrameDefinitionImpl(final F entry) {
		this.myFrame = entry;
	}
	
	/**
	 * Casts the frame to IntegerValueEnum, which the type bound on F guarantees it implements.
	 */
	@Override
	public Integer getIntegerValue() {
		return ((IntegerValueEnum) myFrame).getIntegerValue();
	}

	@Override
	public String getName() {
		return myFrame.name();
	}

	/**
	 * Returns the runtime class of the constant; an enum constant with its own body yields its
	 * anonymous subclass.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Class<F> getType() {
		return (Class<F>) myFrame.getClass();
	}

	@Override
	public boolean equals(FrameDefinition<F> frameDefinition) {
		return this.getFrame().equals(frameDefinition.getFrame());
	}

	@Override
	public F getFrame() {
		return myFrame;
	}

	@Override
	public boolean isDisable() {
		return isDisable; 
	}

	public void setDisable(boolean isDisable) {
		this.isDisable = isDisable;
	}

}
