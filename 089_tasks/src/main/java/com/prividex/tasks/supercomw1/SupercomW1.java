/*
 * Registers this device model as a known device: one shared instance accepts five connection
 * types, links to the matching M-Bus identification device, saves options through ReadW1RTask and
 * sets default read agents for two connections.
 */
package com.prividex.tasks.supercomw1;

import com.prividex.tasks.api.DeviceTask;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.sontexradio.ReadW1RTask;

public class SupercomW1 extends KnownDevice {

	public static final SupercomW1 instance = new SupercomW1();

	@Override
	public Class<? extends DeviceTask> getOptionSaveClass() {
		return ReadW1RTask.class;
	}

	protected SupercomW1() {
		super(new ConnectionType[] {
				ConnectionType.PRIVIDEX,
				ConnectionType.WMBUS,
				ConnectionType.DIRECT,
				ConnectionType.LORA,
				ConnectionType.UNKNOWN
		}, com.prividex.device.identification.mbus.devices.SupercomW1.instance);
		// Only the PRIVIDEX and WMBUS connections get a default read agent here; DIRECT, LORA and
		// UNKNOWN get none in this constructor.
		setDefaultToolsSupercomReadAgent(ConnectionType.PRIVIDEX, "http://www.prividex.com/SonSupercomW1R-read");
		setDefaultToolsSupercomReadAgent(ConnectionType.WMBUS, "http://www.prividex.com/WirelessMBus-read");
	}

}
