/*
 * Marker type for optical probe links; it adds nothing to the EnhancedMBusConnection contract.
 */
package com.prividex.tasks.mbus;

import com.prividex.tasks.api.EnhancedMBusConnection;

public interface OpticalProbeConnection extends EnhancedMBusConnection {

}
