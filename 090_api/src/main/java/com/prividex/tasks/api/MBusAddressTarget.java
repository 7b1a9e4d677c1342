package com.prividex.tasks.api;

/**
 * This interface indicates that data should be configured with an MBus address.
 */
public interface MBusAddressTarget {

    /**
     * Set the MBus radio address.
     *
     * @param address the MBus radio address.
     */
    public void setRadioAddress(long address);

    /**
     * Set the MBus manufacturer id.
     *
     * @param manufactuerId the MBus manufacturer id.
     */
    public void setManufacturerId(String manufactuerId);

    /**
     * Set the MBus device type.
     *
     * @param deviceType the MBus device type.
     */
    public void setDeviceType(Integer deviceType);

    /**
     * Set the MBus version.
     *
     * @param version the MBus version.
     */
    public void setVersion(Integer version);

    /**
     * Marker interface with no methods.
     */
    public interface NoAddressUpdates {
    }
}
