/*
 * Binds the shared BaseMbusTask execution to NfcConnection; execute does nothing beyond delegating
 * to the base class.
 */
package com.prividex.tasks.mbus;

import com.prividex.tasks.api.NfcConnection;
import com.prividex.tasks.api.TaskContext;

public class NfcMbusTask extends BaseMbusTask<NfcConnection> {

	@Override
	public void execute(NfcConnection connection, TaskContext ctx) {
		super.execute(connection, ctx);
	}

	public Class<NfcConnection> getConnectionType() {
		return NfcConnection.class;
	}
}
