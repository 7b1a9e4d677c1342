package com.prividex.tasks.api;

import com.prividex.tasks.api.exceptions.ConnectionNotAvailableExecption;

/**
 * A connection that can only receive.
 */
public interface ReadOnlyMBusConnection extends DeviceConnection {

    /**
     * Receive a result.
     *
     * @param timeout
     * @return a result with available payload and may indicate if a frame has errors.
     * @throws ConnectionNotAvailableExecption if the connection is not available.
     */
    ReceiveResult receive(long timeout) throws ConnectionNotAvailableExecption;

}
