package com.prividex.tasks.supercomw2;

import com.prividex.tasks.api.DeviceTask;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.sontexradio.ReadW2RTask;

/**
 * Registers the W2 device for Prividex, direct, LoRa and unknown connections, and reuses the M-Bus
 * identification singleton of the same name.
 */
public class SupercomW2 extends KnownDevice {

	public static final SupercomW2 instance = new SupercomW2();

	@Override
	public Class<? extends DeviceTask> getOptionSaveClass() {
		return ReadW2RTask.class;
	}

	protected SupercomW2() {
		super(new ConnectionType[] { ConnectionType.PRIVIDEX, ConnectionType.DIRECT, ConnectionType.LORA,
				ConnectionType.UNKNOWN }, com.prividex.device.identification.mbus.devices.SupercomW2.instance);
		// Only the Prividex connection type gets a default read agent.
		setDefaultToolsSupercomReadAgent(ConnectionType.PRIVIDEX, "http://www.prividex.com/SonSupercomW2R-read");
	}

}
