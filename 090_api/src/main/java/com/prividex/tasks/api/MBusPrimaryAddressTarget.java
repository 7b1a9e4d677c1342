package com.prividex.tasks.api;

public interface MBusPrimaryAddressTarget {

    /**
     * Set the MBus primary address of the connected MBus device.
     * @param address 
     */
    public void setPrimaryAddress(int address);
}
