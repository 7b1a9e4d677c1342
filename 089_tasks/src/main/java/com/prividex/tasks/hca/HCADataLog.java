/*
 * Describes three HCA data logs, each with a position, the series enum values it contains and a
 * storage number range. The position serves both as the lookup code for fromIntegerValue and as
 * the bit of a mask. isSet, set and clear pass that mask to BitMaskUtil to test or change this
 * log's bit within a combined value.
 */
package com.prividex.tasks.hca;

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

public enum HCADataLog implements DataLogEnum<HCADataLog>, ITranslateableEnum<HCADataLog>, IntegerValueEnum,  DataLogStorageEnum {


    @TranslationKey("Recent values") MONTHLY_HISTORY(0, HCADataLogTotalizer.values(), 100, 243),
    @TranslationKey("Ambient temperature") AMBIENT_TEMPERATURE_HISTORY(1, HCADataLogTotalizerAmbientTemp.values(), 250, 285),
    @TranslationKey("Monthly units") UNITS_HISTORY(2, HCADataLogTotalizerMonthly.values(), 10, 65);


    private int positionId;
    private DataLogSeriesEnum myEnums[];
    private List<IMbusKey> mbusKeys = new ArrayList<>();
    private IMbusKey recordName;
    private final int firstStorage, lastStorage;

    /**
     * start and stop become the final firstStorage and lastStorage bounds of the log.
     */
    HCADataLog(int val, DataLogSeriesEnum[] e, int start, int stop) {
        positionId = val;
        myEnums = e;
        firstStorage = start;
        lastStorage = stop;
    }

    /**
     * Declared before the static block so it exists when the block runs; enum constants are
     * created before any of these statics.
     */
    private static Map<Integer, HCADataLog> id2position = new HashMap<>();

    static {
        for (HCADataLog model : values()) {
            id2position.put(model.getIntegerValue(), model);
        }
    }

    @Override
    public Integer getIntegerValue() {
        return positionId;
    }

    public IMbusKey getCfgMbusKey() {
        return recordName;
    }

    /**
     * Returns null for positions other than 0, 1 and 2.
     */
    public static HCADataLog fromIntegerValue(Integer i) {
        return id2position.get(i);
    }

    public DataLogSeriesEnum[] getSeries() {
        return myEnums;
    }

    public List<DataLogStoragePeriodEnum> getStoragePeriods() {
        return new ArrayList<>();
    }

    public int getStorageSize() {
        return 0;
    }

    /**
     * Shifts 1 left by the position, so MONTHLY_HISTORY gives 1, AMBIENT_TEMPERATURE_HISTORY 2 and
     * UNITS_HISTORY 4, and no two logs share a bit.
     */
    public Number getMask() {
        return 1 << positionId;
    }

    /**
     * Delegates to BitMaskUtil with this log's mask; in the value 5 (binary 101) the bits present
     * are those of MONTHLY_HISTORY (1) and UNITS_HISTORY (4).
     */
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

    public int getFirstStorage() {
        return firstStorage;
    }

    public int getLastStorage() {
        return lastStorage;
    }
}
