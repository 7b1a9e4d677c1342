/*
 * Names the series an average-values log can record, each as a single bit of a selection mask plus
 * the M-Bus record keys it produces. All series share one list of storage periods, from quarter
 * hour to one day, built once at class load. Lookup by mask goes through a table keyed by long.
 */
package com.prividex.tasks.supercal5;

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

public enum Supercal5DataLogAverage implements Supercal5DataLogSeriesEnum<Supercal5DataLogAverage>, ITranslateableEnum, Supercal5EncoderConstants  {
    
    /**
     * The masks are distinct single bits, so a selection of FLOW and POWER is 0x3.
     */
    @TranslationKey("Flow")                 FLOW(0x1, new String[]{"VolumeFlow-0-0-0-0"}),
    @TranslationKey("Power")                POWER(0x2, new String[]{"Power-0-0-0-0"}),
    @TranslationKey("High temperature")     TEMPERATURE_HIGH(0x4, new String[]{"FlowTemperature-0-0-0-0"}),
    @TranslationKey("Low temperature")      TEMPERATURE_LOW(0x8, new String[]{"ReturnTemperature-0-0-0-0"}),
    @TranslationKey("Temperature difference") TEMPERATURE_DELTA(0x10, new String[]{"TemperatureDifference-0-0-0-0"});
    
    private int mask;
    private List<IMbusKey> mbusKeys = new ArrayList<IMbusKey>();
    private int storageSize;
    
    /**
     * Every constant below is built through this form, so each has a storage size of 4.
     */
    Supercal5DataLogAverage(int val, String ...key){
        this(val, 4, key); 
    }
    
    Supercal5DataLogAverage(int val, int size, String ...key){
        mask = val;
        // Each key string becomes one MbusKey, in the order given.
        for (String k : key){
            MbusKey mbusKey = new MbusKey(k);
            mbusKeys.add(mbusKey);
        }
        storageSize = size;
    }

    public Number getMask() {
        return mask;
    }
    
    public boolean isSet(Number value){
        return BitMaskUtil.isSet(value, getMask());
    }
    
    public Number set(Number value){
        return BitMaskUtil.set(value, getMask());
    }
    
    public Number clear(Number value){
        return BitMaskUtil.clear(value, getMask());
    }
    
    /**
     * Keyed by long so that any Number type can be looked up after calling longValue.
     */
    private static Map<Long, Supercal5DataLogAverage> id2position = new HashMap();

    static {
        for (Supercal5DataLogAverage model : Supercal5DataLogAverage.values()) {
            id2position.put(model.getMask().longValue(), model);
        }
    }

    /**
     * An Integer 4 or a Long 4 finds TEMPERATURE_HIGH. A combined mask such as 0x3 gives null, and
     * a null argument throws NullPointerException.
     */
    public static Supercal5DataLogAverage fromNumber(Number i) {
        return id2position.get(i.longValue());
    }

    
    
    static Supercal5DataLogStoragePeriod[] validPeriods = new Supercal5DataLogStoragePeriod[]{Supercal5DataLogStoragePeriod.QUARTER_H, Supercal5DataLogStoragePeriod.HALF_H,  Supercal5DataLogStoragePeriod.ONE_HOUR, Supercal5DataLogStoragePeriod.ONE_DAY};
    
    private static List<DataLogStoragePeriodEnum> storagePeriodList;
    
    static {
    	// getStoragePeriods returns this same list instance for every constant.
    	storagePeriodList = new ArrayList<DataLogStoragePeriodEnum>();
        for (Supercal5DataLogStoragePeriod p : validPeriods){
            storagePeriodList.add(p);
        }
    }
    
    @Override
    public List<DataLogStoragePeriodEnum> getStoragePeriods() {
        return storagePeriodList;
    }

    /**
     * Returns every series of this log, whichever constant it is called on.
     */
    public DataLogSeriesEnum<Supercal5DataLogAverage>[] getSeries() {
        return Supercal5DataLogAverage.values();
    }

    public int getStorageSize() {
        return storageSize;
    }

    public Collection<IMbusKey> getRecordKeyTemplates() {
        return mbusKeys;
    }
}
