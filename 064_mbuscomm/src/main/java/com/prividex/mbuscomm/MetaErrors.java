/*
 * Holds a status byte with general and manufacturer error-flag arrays; the arrays are stored and
 * returned as given, not copied, so a change made through any reference shows everywhere.
 */
package com.prividex.mbuscomm;

public final class MetaErrors
{
    private final byte status;
    private final byte[] errorFlags;
    private final byte[] manufacturerErrorFlags;
    
    public MetaErrors(byte status, byte[] errorFlags, byte[] manufacturerErrorFlags)
    {
        this.status = status;
        this.errorFlags = errorFlags;
        this.manufacturerErrorFlags = manufacturerErrorFlags;
    }
    
    public byte getStatus()
    {
        return status;
    }
    public byte[] getErrorFlags()
    {
        return errorFlags;
    }
    public byte[] getManufacturerErrorFlags()
    {
        return manufacturerErrorFlags;
    }
}
