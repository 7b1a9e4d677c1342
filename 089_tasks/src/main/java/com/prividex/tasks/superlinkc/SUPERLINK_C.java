/*
 * Provides the singleton known-device entry linked to the SuperlinkC M-Bus identification, offered
 * over direct and unknown connections.
 */
package com.prividex.tasks.superlinkc;

import com.prividex.device.identification.mbus.devices.SuperlinkC;
import com.prividex.tasks.api.DeviceTask;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.KnownDevice;

public final class SUPERLINK_C extends KnownDevice {

	public static final SUPERLINK_C instance = new SUPERLINK_C();

	private SUPERLINK_C() {
		super(new ConnectionType[] { ConnectionType.DIRECT, ConnectionType.UNKNOWN },
				SuperlinkC.instance);
	}

	/**
	 * Returns null, so no task class is named for saving options.
	 */
	@Override
	public Class<? extends DeviceTask> getOptionSaveClass() {
		return null;
	}
}
