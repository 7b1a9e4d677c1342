package com.prividex.tasks.api;

import com.prividex.mbuscodec.decoding.IMbusKey;

import java.util.Collection;
import java.util.List;

/**
 * This is an information record for a single data value series.
 * 
 * @param <T> 
 */
public interface DataLogSeriesEnum<T extends Enum<T>> extends BitMaskEnum { 

    /**
     * Storage periods this series supports.
     */
    public List<DataLogStoragePeriodEnum> getStoragePeriods();
    
    /**
     * Retrives the sub-series of the DataLogEnum series.
     * @return 
     */
    public DataLogSeriesEnum<T>[] getSeries();
    
    /**
     * Returns the storage size of the series.
     * @return 
     */
    public int getStorageSize();

    /**
     * Key templates used to match the records of this series.
     */
    public Collection<IMbusKey> getRecordKeyTemplates();
    
}
