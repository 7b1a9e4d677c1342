/*
 * Exposes an MBusConnection through a single getter.
 */
package com.prividex.tasks.api;

public interface MBusConnectionProvider {

    public MBusConnection getMBusConnection();
}
