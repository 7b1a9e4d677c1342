/*
 * Extends the wired M-Bus data link so that the address of the target device travels with the open
 * serial link. A non-null secondary address puts the connection in secondary-address mode;
 * otherwise the primary byte is the address to use. getMBusConnection wraps the link in a
 * WiredConnectionAdapter created on the first call and reuses it afterwards.
 */
package com.prividex.osgi.mbusdata.wiredmbus;

import com.prividex.libserial.api.Baudrate;
import com.prividex.libserial.api.PhysicalSerial;
import com.prividex.mbuscomm.datalink.FilteredPhysical;
import com.prividex.mbuscomm.datalink.WiredMbus;
import com.prividex.tasks.api.MBusConnection;
import com.prividex.tasks.api.MBusConnectionProvider;
import com.prividex.tasks.mbus.MBusAddressprovider;
import com.prividex.tasks.mbus.WiredConnectionAdapter;

import javax.microedition.io.Connection;

/**
 * 
 * Wired M-Bus connection that also carries the primary or secondary address of the target device.
 * 
 */
public class WiredMbusConnection extends WiredMbus implements Connection, MBusAddressprovider, MBusConnectionProvider {
    /**
     * Stored as a signed byte, so values from 128 to 255 read back negative; the 253 the factory
     * passes in secondary mode reads back as -3.
     */
    private byte primaryAddress;
    private Long secondaryAddress;
    private MBusConnection mbusConn;

    public WiredMbusConnection(PhysicalSerial physical, Baudrate baudRate, byte primaryAddress, Long secondaryAddress, FilteredPhysical.FilterMode filter) {
        super(physical, baudRate, filter);
        this.primaryAddress = primaryAddress;
        this.secondaryAddress = secondaryAddress;
    }

    @Override
    public byte getPrimaryAddress() {
        return primaryAddress;
    }

    @Override
    public Long getSecondaryAddress() {
        return secondaryAddress;
    }

    @Override
    public MBusConnection getMBusConnection() {
        // The adapter is created once and reused, so every caller shares one adapter for this
        // link.
        if (mbusConn == null) {
            mbusConn = new WiredConnectionAdapter(this);
        }
        return mbusConn;
    }
    
    public boolean isInSecondaryAddressMode() {
        return (secondaryAddress != null);
    }
}
