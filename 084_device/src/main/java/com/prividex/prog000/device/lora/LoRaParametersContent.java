package com.prividex.prog000.device.lora;

import com.prividex.fxcomponents.NamedContent;

/** 
 * Interface describing the content type for a LoraParameters Screen
 **/
public interface LoRaParametersContent extends NamedContent {
	
	/**
	 * Constant scoped to LoRa parameter contents.
	 */
	public int SUPERPROG_DEV_LORA_PARAMETERS = 1000;
	
	

}
