/*
 * Contract for matching a device by manufacturer code, version byte and device-type byte, alone or
 * together; the String overload takes the manufacturer as text.
 */
package com.prividex.mbuscomm;

public interface IModelIdentification
{
    public byte[] getManufacturer();
    public boolean isValidVersion(byte version);
    public boolean isValidDeviceType(byte deviceType);
    
    public boolean isValidDevice(byte[] manufacturer, byte deviceType,
            byte version);
    
    public boolean isValidDevice(String manufacturer, byte deviceType,
            byte version);
}
