/*
 * Device connection opened with Properties, then checked, reset or closed; open and reset throw
 * when the connection is unavailable.
 */
package com.prividex.tasks.api;

import com.prividex.tasks.api.exceptions.ConnectionNotAvailableExecption;

import java.util.Properties;

public interface DeviceConnection {

    public DeviceConnection open(Properties properties) throws ConnectionNotAvailableExecption;

    public boolean isOpen();

    /**
     * Closes the connection
     */
    public void close();

    public void reset() throws ConnectionNotAvailableExecption;
    
}
