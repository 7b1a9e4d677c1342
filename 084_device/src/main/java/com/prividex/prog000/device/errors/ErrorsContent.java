package com.prividex.prog000.device.errors;

import com.prividex.fxcomponents.NamedContent;

/** 
 * Interface describing the content type for a Errors Screen
 **/
public interface ErrorsContent extends NamedContent {

	/**
	 * Constant scoped to error contents; 3000 also appears as other screens' numbers.
	 */
	public int SUPERPROG_DEV_ERRORS_CUSTOM_MENU = 3000;

	
}
