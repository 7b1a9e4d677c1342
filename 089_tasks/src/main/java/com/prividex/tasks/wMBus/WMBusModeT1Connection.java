/*
 * Marks a read-only M-Bus connection used for mode T1 reception.
 */
package com.prividex.tasks.wMBus;

import com.prividex.tasks.api.ReadOnlyMBusConnection;

public interface WMBusModeT1Connection extends ReadOnlyMBusConnection
{

}
