/*
 * Service type for panels shown inside WMbusScreen, with one menu constant.
 */
package com.prividex.prog000.device.wMbus;

import com.prividex.fxcomponents.NamedContent;

public interface WMbusContent extends NamedContent {
	int SUPERPROG_DEV_WMBUS_CUSTOM_MENU = 1000;
}
