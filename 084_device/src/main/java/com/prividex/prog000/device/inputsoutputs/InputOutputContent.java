package com.prividex.prog000.device.inputsoutputs;

import com.prividex.fxcomponents.NamedContent;

/** 
 * Interface describing the content type for a Inputs Outputs Screen
 **/
public interface InputOutputContent extends NamedContent {
	
	/**
	 * Constant scoped to input/output contents; equal numbers in other interfaces do not clash.
	 */
	public int SUPERPROG_DEVICE_IO_LIST = 1000;
	
	

}
