/*
 * Fixes the model identification handed to ReadWriteSession, so callers give only the transport
 * and identification number; all reading and writing is inherited.
 */
package com.prividex.mbuscomm.session;

import com.prividex.mbuscomm.DeviceIdentification;
import com.prividex.mbuscomm.PrividexModelIdentification;
import com.prividex.mbuscomm.transport.Transport;

/**
 * Read and write session for the model PRIVIDEX_580.
 */
public class Prividex580 extends ReadWriteSession
{
    public Prividex580(Transport transport, byte[] identificationNumber)
    {
        super(transport, new DeviceIdentification(PrividexModelIdentification.PRIVIDEX_580, identificationNumber));
    }
}
