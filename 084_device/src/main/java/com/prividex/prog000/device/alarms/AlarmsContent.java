package com.prividex.prog000.device.alarms;

import com.prividex.fxcomponents.NamedContent;

/** 
 * Interface describing the content type for an Alarms Screen
 **/
public interface AlarmsContent extends NamedContent {
	
	/**
	 * Numeric constant shared by alarms content implementations; it equals DatasetContent's
	 * default value, so the two are not distinct across screens.
	 */
	int SUPERPROG_DEV_ALARMS_CUSTOM_MENU = 2000;
	
	
}
