/*
 * Reuses the wired link layer unchanged over a probe's serial port: framing, timing and echo
 * filtering all come from WiredMbus.
 */
package com.prividex.mbuscomm.datalink;

import com.prividex.libserial.api.Baudrate;
import com.prividex.libserial.api.PhysicalSerial;

/**
 * M-Bus link through an optical probe: the same frames as on the wire, carried by the probe's
 * serial port.
 */
public class WiredProbe extends WiredMbus
{
    public WiredProbe(PhysicalSerial serial, Baudrate baudrate, FilteredPhysical.FilterMode filter)
    {
        super(serial, baudrate, filter);
    }
}
