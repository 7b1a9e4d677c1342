/*
 * Binds the shared M-Bus task logic to wired connections; execute only delegates to the base
 * class.
 */
package com.prividex.tasks.mbus;

import com.prividex.tasks.api.TaskContext;

public class WiredConnectionTask extends BaseMbusTask<WiredConnection> {

	@Override
	public void execute(WiredConnection connection, TaskContext ctx) {
		super.execute(connection, ctx);
	}

	public Class<WiredConnection> getConnectionType() {
		return WiredConnection.class;
	}

}
