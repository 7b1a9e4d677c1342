/*
 * Binds the shared M-Bus task logic to virtual-device connections.
 */
package com.prividex.tasks.mbus;

import com.prividex.tasks.api.TaskContext;

public class VirtualDeviceConnectionTask extends BaseMbusTask<VirtualDeviceConnection>
			implements BaseMbusExecutableResolver.TwoWayMBusDeviceTaskConsumer<VirtualDeviceConnection>
{
	/**
	 * Only delegates to the base class.
	 */
	@Override 
	public void execute(VirtualDeviceConnection connection, TaskContext ctx) {
		super.execute(connection, ctx);
	}

	/**
	 * Class token for the connection type this task accepts.
	 */
	public Class<VirtualDeviceConnection> getConnectionType() {
		return VirtualDeviceConnection.class;
	}


}
