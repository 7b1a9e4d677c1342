package com.prividex.tasks.api;

import com.prividex.tasks.api.exceptions.ConnectionNotAvailableExecption;

/**
 * Adds a send that takes a copy flag.
 */
public interface EnhancedMBusConnection extends MBusConnection {

    /**
     * Sends the data to the connection.
     * @param data
     * @param copy
     * @throws ConnectionNotAvailableExecption if the connection is not available.
     */
    public void send(byte[] data, boolean copy) throws ConnectionNotAvailableExecption;

}
