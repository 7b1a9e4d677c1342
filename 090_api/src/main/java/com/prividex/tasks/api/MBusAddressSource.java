package com.prividex.tasks.api;

/**
 * This interface indicates that the origin of data has an MBus address.
 */
public interface MBusAddressSource {
    /**
     * The MBus version.
     *
     * @return the MBus version.
     */
    public Integer getVersion();
    /**
     * The MBus device type.
     *
     * @return the MBus device type.
     */
    public Integer getDeviceType();

    /**
     * The MBus radio address.
     *
     * @return the MBus radio address.
     */
    public long getRadioAddress();

    /**
     * The MBus manufacturer id.
     *
     * @return the MBus manufacturer id.
     */
    public String getManufacturerId();
}
