package com.prividex.fuji.osgi.mbusdata.api;

import java.io.IOException;

import javafx.beans.property.Property;

import org.osgi.annotation.versioning.ProviderType;

/**
 *
 * Main API for data retrieval and device interactions.
 *
 */
@ProviderType
public interface MBusDataService {
    
    /**
     * Opens the connection to the given URI; I/O failures are thrown to the caller.
     */
    public void connect(String uri) throws IOException;

    public void disconnect();
    
    /**
     * True while a connection is open.
     */
    public boolean isConnected();

    /**
     * Return the URI which is currently in work
     *
     * @return
     */
    public String getConnectionUri();

    /**
     * Discover devices if no URI is in work
     *
     * @return the devices found
     */
    public String detect();

    /**
     *
     * Indicates the client type of the connected device.
     * This string should have language id from id-mapping using "-"
     * pre id.
     *
     * @return the indicater of the device as string
     */
    public String getTypeIdStr();

    /**
     * Return the connection established to read/write data
     *
     * @return
     */
    public MBusDataConnection getMBusDataConnection();

    /**
     * Indicates the active connection
     *
     * @return
     */
    public Property<MBusDataConnection> getMBusDataConnectionProperty();

    /**
     * set the URI
     *
     * @param connectionUri
     */
    public void setConnectionUri(String connectionUri);
}
