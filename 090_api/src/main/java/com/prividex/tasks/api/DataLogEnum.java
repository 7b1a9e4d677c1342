package com.prividex.tasks.api;

import com.prividex.mbuscodec.decoding.IMbusKey;

/**
 * This is an information record for stored data logs.
 * 
 * @param <T> 
 */
public interface DataLogEnum<T extends Enum<T>> extends DataLogSeriesEnum<T> { 

    /**
     * MBus key of the configuration record for this log.
     */
    public IMbusKey getCfgMbusKey();

}
