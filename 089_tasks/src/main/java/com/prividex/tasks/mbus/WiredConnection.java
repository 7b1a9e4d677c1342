/*
 * Marker type for wired M-Bus connections; it adds nothing to MBusConnection.
 */
package com.prividex.tasks.mbus;

import com.prividex.tasks.api.MBusConnection;

public interface WiredConnection extends MBusConnection {

}
