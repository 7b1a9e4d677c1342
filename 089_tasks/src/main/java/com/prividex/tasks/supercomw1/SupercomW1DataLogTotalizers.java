/*
 * Lists the totalizer series of the SupercomW1 data log as enum constants, each holding a bit
 * position, a storage size and M-Bus record key templates parsed from strings. The bit position
 * gives each series a one-bit mask that set, clear and isSet apply through BitMaskUtil. A static
 * map turns a position back into its constant, and a single static storage-period list is shared
 * by every constant.
 */
package com.prividex.tasks.supercomw1;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.tasks.api.BitMaskUtil;
import com.prividex.tasks.api.DataLogSeriesEnum;
import com.prividex.tasks.api.DataLogStoragePeriodEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Totalizer data log series. Provides single value pr series.
 * 
 */
public enum SupercomW1DataLogTotalizers implements DataLogSeriesEnum<SupercomW1DataLogTotalizers>, ITranslateableEnum {
    @TranslationKey("Volume")                  VOLUME                (1,  "Volume-0-0-0-0"),
    ;
    
    private int positionId;
    private List<IMbusKey> mbusKeys = new ArrayList<>();
    private int storageSize;
    /**
     * Filled by the static block once all constants exist; a position not in the map makes
     * fromIntegerValue return null.
     */
    private static Map<Integer, SupercomW1DataLogTotalizers> id2position = new HashMap<Integer, SupercomW1DataLogTotalizers>();
    static {
        for (SupercomW1DataLogTotalizers model : SupercomW1DataLogTotalizers.values()) {
            id2position.put(model.getIntegerValue(), model);
        }
    }
    
    /**
     * This enum never adds to the list, and getStoragePeriods hands out this same list object for
     * every constant.
     */
    private static List<DataLogStoragePeriodEnum> storagePeriodList = new ArrayList<>();
    
    private SupercomW1DataLogTotalizers(int val, String ... key)
    {
    	// A series declared without an explicit size gets storage size 4.
    	this(val, 4, key);
    }

    /**
     * Each key string becomes one MbusKey template, kept in declaration order.
     */
    private SupercomW1DataLogTotalizers(int val, int size, String ... key)
    {
        positionId = val;
        for (String k : key) {
            MbusKey mbusKey = new MbusKey(k);
            mbusKeys.add(mbusKey);
        }
        storageSize = size;
    }
    
    public Integer getIntegerValue() {
        return positionId;
    }

    public Number getMask() {
        // VOLUME at position 1 gives mask 2 (0b10); Java shifts an int by the count modulo 32, so
        // only positions 0 to 30 give distinct positive masks.
        return 1 << positionId;
    }

    public boolean isSet (Number value) {
        return BitMaskUtil.isSet(value, getMask());
    }

    public Number set (Number value) {
        return BitMaskUtil.set(value, getMask());
    }

    public Number clear (Number value) {
        return BitMaskUtil.clear(value, getMask());
    }
    
    public static SupercomW1DataLogTotalizers fromIntegerValue (Integer i) {
        return id2position.get(i);
    }

    @Override
    public List<DataLogStoragePeriodEnum> getStoragePeriods () {
        return storagePeriodList;
    }

    public DataLogSeriesEnum<SupercomW1DataLogTotalizers>[] getSeries () {
        return SupercomW1DataLogTotalizers.values();
    }
    
    public int getStorageSize () {
        return storageSize;
    }
    
    public Collection<IMbusKey> getRecordKeyTemplates () {
        return mbusKeys;
    }

}
