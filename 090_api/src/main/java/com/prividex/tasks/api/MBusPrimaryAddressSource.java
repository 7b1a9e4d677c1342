package com.prividex.tasks.api;

/**
 * Null means no primary address is available.
 */
public interface MBusPrimaryAddressSource {

    /**
     * Return the MBus primary address of the connected MBus device.
     * @return 
     */
    public Integer getPrimaryAddress();
}
