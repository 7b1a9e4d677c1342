/*
 * Defines the two history logs, monthly and hourly volume, each with a bit position, the
 * SQ1DataLogTotalizers series and first and last storage numbers. A static map resolves a log from
 * its position, and the mask helpers test, set or clear that log's bit in a value through
 * BitMaskUtil. Storage periods and storage size come back empty or zero.
 */
package com.prividex.tasks.sq1;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.tasks.api.BitMaskUtil;
import com.prividex.tasks.api.DataLogEnum;
import com.prividex.tasks.api.DataLogSeriesEnum;
import com.prividex.tasks.api.DataLogStorageEnum;
import com.prividex.tasks.api.DataLogStoragePeriodEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum SQ1DataLog implements DataLogEnum<SQ1DataLog>, ITranslateableEnum<SQ1DataLog>, IntegerValueEnum, DataLogStorageEnum {

    /**
     * The positions 0 and 1 give masks 1 and 2; the storage bounds are 8 to 22 and 25 to 28.
     */
    @TranslationKey("Monthly volume")
    MONTHLY_HISTORY(0, SQ1DataLogTotalizers.values(), 8, 22), @TranslationKey("Hourly volume")
    HOURLY_HISTORY(1, SQ1DataLogTotalizers.values(), 25, 28);

    private int positionId;

    private DataLogSeriesEnum[] myEnums;

    private List<IMbusKey> mbusKeys = new ArrayList<IMbusKey>();

    private IMbusKey recordName;

    private final int firstStorage;

    private final int lastStorage;

    /**
     * Filled once in the static block; an unknown position returns null.
     */
    private static Map<Integer, SQ1DataLog> id2position = new HashMap<Integer, SQ1DataLog>();

    static {
        for (SQ1DataLog model : values()) {
            id2position.put(model.getIntegerValue(), model);
        }
    }

    private SQ1DataLog(int val, DataLogSeriesEnum[] e, int start, int stop) {
        positionId = val;
        myEnums = e;
        firstStorage = start;
        lastStorage = stop;
    }

    @Override
    public Integer getIntegerValue() {
        return positionId;
    }

    public IMbusKey getCfgMbusKey() {
        return recordName;
    }

    public static SQ1DataLog fromIntegerValue(Integer i) {
        return id2position.get(i);
    }

    @Override
    public DataLogSeriesEnum[] getSeries() {
        return myEnums;
    }

    @Override
    public List<DataLogStoragePeriodEnum> getStoragePeriods() {
        // A new empty list is returned on every call.
        return new ArrayList<DataLogStoragePeriodEnum>();
    }

    @Override
    public int getStorageSize() {
        return 0;
    }

    /**
     * The bit for this log's position, e.g. HOURLY_HISTORY gives 1 << 1 = 2; `isSet`, `set` and
     * `clear` all use this mask.
     */
    public Number getMask() {
        return 1 << positionId;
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

    @Override
    public Collection<IMbusKey> getRecordKeyTemplates() {
        return mbusKeys;
    }

    public int getFirstStorage() {
        return firstStorage;
    }

    public int getLastStorage() {
        return lastStorage;
    }
}
