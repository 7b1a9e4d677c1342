/*
 * Names the two series of an event log, the event item and its date. Each is a bit of a selection
 * mask with one M-Bus record key and a storage size of 4. The mask also serves as the integer id
 * used for lookup, and these series offer no storage periods.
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

public enum Supercal5DataLogEventData implements Supercal5DataLogSeriesEnum<Supercal5DataLogEventData>, ITranslateableEnum, Supercal5EncoderConstants {
    
    @TranslationKey("Event item")              ITEM(0x1, new String[]{"DeviceSpecificValue3-0-0-0-0"}),
    @TranslationKey("Event date")              DATE(0x2, new String[]{"DateAndTime-0-0-0-0"});
    
    private int mask;
    private List<IMbusKey> mbusKeys = new ArrayList<IMbusKey>();
    private int storageSize;
    
    Supercal5DataLogEventData(int val, String ...key){
        this(val, 4, key); 
    }
    
    Supercal5DataLogEventData(int val, int size, String ...key){
        mask = val;
        for (String k : key){
            MbusKey mbusKey = new MbusKey(k);
            mbusKeys.add(mbusKey);
        }
        storageSize = size;
    }

    /**
     * The id is the mask itself, so ITEM is 1 and DATE is 2.
     */
    public Integer getIntegerValue() {
        return mask;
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
    
    private static Map<Integer, Supercal5DataLogEventData> id2position = new HashMap();

    static {
        for (Supercal5DataLogEventData model : Supercal5DataLogEventData.values()) {
            id2position.put(model.getIntegerValue(), model);
        }
    }

    /**
     * 1 gives ITEM, 2 gives DATE, and 3, with both bits together, gives null.
     */
    public static Supercal5DataLogEventData fromIntegerValue(Integer i) {
        return id2position.get(i);
    }
    
    @Override
    public List<DataLogStoragePeriodEnum> getStoragePeriods() {
        // Returns a new empty list on each call, unlike the shared period list of the average
        // series.
        return new ArrayList();
    }

    /**
     * Returns both series, whichever constant it is called on.
     */
    public DataLogSeriesEnum<Supercal5DataLogEventData>[] getSeries() {
        return Supercal5DataLogEventData.values();
    }

    public int getStorageSize() {
        return storageSize;
    }

    public Collection<IMbusKey> getRecordKeyTemplates() {
        return mbusKeys;
    }
}
