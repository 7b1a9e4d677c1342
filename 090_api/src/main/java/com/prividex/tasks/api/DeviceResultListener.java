package com.prividex.tasks.api;

import com.prividex.mbuscodec.decoding.DecodingResult;

/**
 * Implementors can listen to a device task
 */
public interface DeviceResultListener {
    /**
     * Called with every result together with its raw data, its decoding and the task it belongs
     * to.
     */
    public void addResult(
            String identification,
            ReceiveResult data,
            DecodingResult decodingResult,
            DeviceTask task);
}
