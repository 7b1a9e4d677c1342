/*
 * Marker type for virtual-device connections with the enhanced M-Bus operations.
 */
package com.prividex.tasks.mbus;

import com.prividex.tasks.api.EnhancedMBusConnection;

public interface VirtualDeviceConnection extends EnhancedMBusConnection {

}
