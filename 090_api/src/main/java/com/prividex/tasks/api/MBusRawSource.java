package com.prividex.tasks.api;

import java.util.List;

/**
 * Raw frames, one array per result.
 */
public interface MBusRawSource {

    /**
     * The raw data from the devices.
     *
     * @return the raw data from the devices.
     */
    public List<byte[]> getRawResults();
}
