/*
 * An M-Bus device that redeclares the MBusAddressSource getters and adds setters for version,
 * device type, manufacturer id and radio address. It also exposes the radio connection type and
 * the known device.
 */
package com.prividex.tasks.api;

import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.KnownDevice;

public interface MBusDevice extends Device, MBusAddressSource {

    @Override
    public Integer getVersion();

    @Override
    public Integer getDeviceType();

    @Override
    public long getRadioAddress();

    @Override
    public String getManufacturerId();

    public ConnectionType getRadio();

    public void setDeviceType(Integer deviceType);

    public void setVersion(Integer version);

    public void setManufacturerId(String manufacturerId);

    public void setRadioAddress(long address);

    public KnownDevice getKnownDevice();

}
