package com.prividex.fuji.osgi.datasetservice.api;

import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.devices.api.Frame;

/**
 * @brief A frame definition used in the dataset service to display the available frames.
 */
public interface FrameDefinition<F extends Enum<? extends Frame> & IntegerValueEnum> extends IntegerValueEnum {

	/**
	 * @return the name the object, used for naming.
	 */
	public String getName();
	
	/**
	 * @return the class of the encapsulated frame.
	 */
	public Class<F> getType();
	
	/**
	 * @return the frame which has been encapsuladed by the frame definition.
	 */
	public F getFrame();
	
	/**
	 * This overloads rather than overrides Object.equals, so hash-based collections and contains()
	 * still compare by identity.
	 */
	public boolean equals(final FrameDefinition<F> frameDefinition);
	
	/**
	 * Defaults to false in FrameDefinitionImpl until setDisable is called.
	 */
	public boolean isDisable();
	
}
