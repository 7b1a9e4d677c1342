/*
 * M-Bus connection that can also expose an underlying MbssConnection.
 */
package com.prividex.tasks.mbus;

import com.prividex.tasks.api.MBusConnection;
import com.prividex.tasks.mbss.api.MbssConnection;

public interface WsMbssConnection extends MBusConnection {

	public MbssConnection getMbssConnection();

}
