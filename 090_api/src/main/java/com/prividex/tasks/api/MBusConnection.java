package com.prividex.tasks.api;

import com.prividex.tasks.api.exceptions.ConnectionNotAvailableExecption;

/**
 * ReadOnlyMBusConnection with sending added.
 */
public interface MBusConnection extends ReadOnlyMBusConnection {

    /**
     * Sends the data to a connection.
     *
     * @param payload
     * @throws ConnectionNotAvailableExecption if the connection is not available.
     */
    void send(byte[] payload) throws ConnectionNotAvailableExecption;

    /**
     * Sends a link reset to a connection.
     *
     * @throws ConnectionNotAvailableExecption if the connection is not available.
     */
    void sendLinkReset() throws ConnectionNotAvailableExecption;

    /**
     * Sends the data to a connection and tries to receive a result in the provided timeout.
     *
     * @param payload
     * @param timeoutInMillis to receive.
     * @return
     * @throws ConnectionNotAvailableExecption if the connection is not available.
     */
    ReceiveResult sendAndReceive(byte[] payload, long timeoutInMillis) throws ConnectionNotAvailableExecption;

    /**
     * Receive a result.
     *
     * @param timeout
     * @param copy
     * @return the received result.
     * @throws ConnectionNotAvailableExecption if the connection is not available.
     */
    ReceiveResult receive(long timeout, boolean copy) throws ConnectionNotAvailableExecption;
}
