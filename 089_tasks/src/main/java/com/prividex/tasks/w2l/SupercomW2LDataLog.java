/*
 * Describes the device's two data logs, monthly and hourly volume history. Each log carries the
 * totalizer series, a position id and the first and last storage numbers (8 and 22 monthly, 25 and
 * 28 hourly). The position id also serves as a lookup code through a static map. It defines a
 * one-bit mask that the isSet, set and clear methods hand to BitMaskUtil to test or change that
 * log's bit in a selection value.
 */
package com.prividex.tasks.w2l;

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

public enum SupercomW2LDataLog implements DataLogEnum<SupercomW2LDataLog>, ITranslateableEnum<SupercomW2LDataLog>,
        IntegerValueEnum, DataLogStorageEnum {
    @TranslationKey("Monthly volume")
    MONTHLY_HISTORY(0, SupercomW2LDataLogTotalizers.values(), 8, 22),
    @TranslationKey("Hourly volume")
    HOURLY_HISTORY(1, SupercomW2LDataLogTotalizers.values(), 25, 28);

    private int positionId;
    private DataLogSeriesEnum[] myEnums;
    private List<IMbusKey> mbusKeys = new ArrayList<IMbusKey>();
    private IMbusKey recordName;
    private final int firstStorage;
    private final int lastStorage;

    /**
     * Filled at class load from each constant's position id; fromIntegerValue returns null for any
     * other code.
     */
    private static Map<Integer, SupercomW2LDataLog> id2position = new HashMap<Integer, SupercomW2LDataLog>();

    static {
        for (SupercomW2LDataLog model : SupercomW2LDataLog.values()) {
            id2position.put(model.getIntegerValue(), model);
        }
    }

    /**
     * start and stop become the first and last storage numbers returned by getFirstStorage and
     * getLastStorage.
     */
    SupercomW2LDataLog(int val, DataLogSeriesEnum[] e, int start, int stop) {
        positionId = val;
        myEnums = e;
        firstStorage = start;
        lastStorage = stop;
    }

    public Integer getIntegerValue() {
        return positionId;
    }

    public IMbusKey getCfgMbusKey() {
        return recordName;
    }

    public static SupercomW2LDataLog fromIntegerValue(Integer i) {
        return id2position.get(i);
    }

    public DataLogSeriesEnum[] getSeries() {
        return myEnums;
    }

    public List<DataLogStoragePeriodEnum> getStoragePeriods() {
        return new ArrayList<DataLogStoragePeriodEnum>();
    }

    public int getStorageSize() {
        return 0;
    }

    public Number getMask() {
        // Shifts 1 left by the position id: MONTHLY_HISTORY gives 1 and HOURLY_HISTORY gives 2.
        return (1 << positionId);
    }

    public boolean isSet(Number value) {
        // Tests, sets or clears only this log's bit, so other logs' bits in the value stay
        // untouched.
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

    public int getFirstStorage() {
        return firstStorage;
    }

    public int getLastStorage() {
        return lastStorage;
    }
}
