/*
 * Service type that panels implement so DeviceScreen binds them as its content, plus numeric
 * constants named for each device section.
 */
package com.prividex.prog000.device.screen;

import com.prividex.fxcomponents.NamedContent;

public interface DeviceContent extends NamedContent {

	/**
	 * Sections are spaced by 1000, except the WAN, radio and wM-Bus ones, which sit 100 apart
	 * between 7000 and 8000.
	 */
	int SUPERPROG_DEVICE_PARAM = 1000;
	int SUPERPROG_DEVICE_HW = 2000;
	int SUPERPROG_DEVICE_LORA =3000;
	int SUPERPROG_DEVICE_IO = 4000;
	int SUPERPROG_DEVICE_DATASET =5000;
	int SUPERPROG_DEVICE_DISPLAY = 6000;
	int SUPERPROG_DEVICE_WAN = 7000;
	int SUPERPROG_DEVICE_RADIO = 7100;
	int SUPERPROG_DEVICE_RADIO2 = 7200;
	int SUPERPROG_DEVICE_RADIO3 = 7300;
	int SUPERPROG_DEVICE_WMBUS = 7400;
	int SUPERPROG_DEVICE_ALARMS = 8000;
	int SUPERPROG_DEVICE_ERRORS = 9000;
	int SUPERPROG_DEVICE_SECURITY = 10000;
	int SUPERPROG_DEVICE_NETWORKS = 11000;
}
