package com.prividex.prog000.device.display;

import com.prividex.fxcomponents.NamedContent;

/** 
 * Interface describing the content type for a Display Screen
 **/
public interface DisplayContent extends NamedContent {
	
	/**
	 * Same value as other content constants; they are only meaningful within this content type.
	 */
	public int SUPERPROG_DEV_DISPLAY_CUSTOM_MENU = 1000;

}
