package com.prividex.tasks.mbus;

/**
 *  this interface represents an mbus device address with an optional secondary
 *  address
 *
 */
public interface MBusAddressprovider {

    /**
     * gets the primary mbus address of the device
     * 
     * @return primary mbus address of the device
     */
    byte getPrimaryAddress();

    
    /**
     * gets the secondary mbus address of the device,
     * valid only when @code{isInSecondaryAddressMode} returns true
     * 
     * @return secondary mbus address of the device
     */
    Long getSecondaryAddress();

    /**
     * is the device should be accessed by secondary address
     * 
     * @return true if the device should be accessed by secondary address
     */
    boolean isInSecondaryAddressMode();
}
