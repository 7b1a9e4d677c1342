/*
 * An M-Bus command that only sends a link reset, delegating entirely to the connection's
 * sendLinkReset.
 */
package com.prividex.tasks.mbus;

import com.prividex.tasks.api.MBusCommand;
import com.prividex.tasks.api.MBusConnection;
import com.prividex.tasks.api.exceptions.ConnectionNotAvailableExecption;

public class SendLinkReset implements MBusCommand {

	@Override
	public void execute(MBusConnection connection) throws ConnectionNotAvailableExecption {
		connection.sendLinkReset();
	}
}
