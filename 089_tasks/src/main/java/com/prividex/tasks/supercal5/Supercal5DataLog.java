/*
 * Defines seven data logs, each with a position from 0 to 6, the series enum values it records and
 * a configuration record key. The position serves both as a lookup id and as a single bit in a log
 * selection mask, which the set, clear and isSet methods hand to BitMaskUtil. Storage periods are
 * taken from the log's first series.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.tasks.api.BitMaskUtil;
import com.prividex.tasks.api.DataLogSeriesEnum;
import com.prividex.tasks.api.DataLogStoragePeriodEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum Supercal5DataLog implements Supercal5DataLogEnum<Supercal5DataLog>, ITranslateableEnum<Supercal5DataLog>, IntegerValueEnum {
    @TranslationKey("History 1")          HISTORY_1(0, Supercal5DataLogTotalizers.values(), "DeviceSpecificValue16-0-47-0-0"),
    @TranslationKey("History 2")          HISTORY_2(1, Supercal5DataLogTotalizers.values(), "DeviceSpecificValue16-0-48-0-0"),
    @TranslationKey("History 3")          HISTORY_3(2, Supercal5DataLogTotalizers.values(), "DeviceSpecificValue16-0-49-0-0"),
    @TranslationKey("History 4")          HISTORY_4(3, Supercal5DataLogTotalizers.values(), "DeviceSpecificValue16-0-50-0-0"), 
    @TranslationKey("Average values")     AVERAGE(4, Supercal5DataLogAverage.values(), "DeviceSpecificValue16-0-51-0-0"),
    @TranslationKey("Peak values")        PEAK(5, Supercal5DataLogPeak.values(),"DeviceSpecificValue16-0-52-0-0"),
    @TranslationKey("Event log")          EVENT_LOG(6, Supercal5DataLogEvents.values(),"DeviceSpecificValue16-0-53-0-0");
    
    private int positionId;
    private DataLogSeriesEnum[] myEnums;
    /**
     * Starts empty and nothing here adds to it, so getRecordKeyTemplates returns an empty list for
     * every log.
     */
    private List<IMbusKey> mbusKeys = new ArrayList<IMbusKey>();
    private IMbusKey recordName;
    
    private Supercal5DataLog(int val, DataLogSeriesEnum[] series, String mbusName) {
        positionId = val;
        myEnums = series;
        recordName = new MbusKey(mbusName);
    }

    @Override
    public Integer getIntegerValue() {
        return positionId;
    }

    public IMbusKey getCfgMbusKey() {
        return recordName;
    }
    
    private static Map<Integer, Supercal5DataLog> id2position = new HashMap();

    static {
        for (Supercal5DataLog model : Supercal5DataLog.values()) {
            id2position.put(model.getIntegerValue(), model);
        }
    }

    /**
     * Null for any id outside 0 to 6.
     */
    public static Supercal5DataLog fromIntegerValue(Integer i) {
        return id2position.get(i);
    }

    public DataLogSeriesEnum[] getSeries() {
        return myEnums;
    }

    public List<DataLogStoragePeriodEnum> getStoragePeriods() {
        // A null or empty series array, or one whose first entry is null, yields a new empty list.
        // Otherwise the first series supplies the periods; for example, AVERAGE returns the
        // periods of FLOW.
        if (myEnums == null || myEnums.length == 0 || myEnums[0]== null ) return new ArrayList();
        
        return myEnums[0].getStoragePeriods();
    }

    /**
     * Every log reports a storage size of zero.
     */
    public int getStorageSize() {
        return 0;
    }

    public Number getMask() {
        // One bit per position: HISTORY_1 gives 0x1, PEAK at 5 gives 0x20, and EVENT_LOG at 6
        // gives 0x40.
        return 1<<positionId;
    }

    public boolean isSet(Number value) {
        return BitMaskUtil.isSet(value, getMask());
    }

    public Number set(Number value) {
        return BitMaskUtil.set(value, getMask());
    }

    public Number clear(Number value) {
        return BitMaskUtil.clear(value, getMask());
    }

    public Collection<IMbusKey> getRecordKeyTemplates() {
        return mbusKeys;
    }
}
