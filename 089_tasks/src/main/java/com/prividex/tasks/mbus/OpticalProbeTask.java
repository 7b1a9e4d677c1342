/*
 * Runs M-Bus tasks over an optical probe connection through BaseMbusTask. Because it is a
 * TwoWayMBusDeviceTaskConsumer, OpticalProbeExecutableResolver.createTask can return it.
 */
package com.prividex.tasks.mbus;

import com.prividex.tasks.api.TaskContext;

public class OpticalProbeTask extends BaseMbusTask<OpticalProbeConnection> implements
		BaseMbusExecutableResolver.TwoWayMBusDeviceTaskConsumer<OpticalProbeConnection> {
	@Override
	public void execute(OpticalProbeConnection connection, TaskContext ctx) {
		super.execute(connection, ctx);
	}

	public Class<OpticalProbeConnection> getConnectionType() {
		return OpticalProbeConnection.class;
	}
}
