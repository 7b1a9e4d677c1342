/*
 * Maps D/A channel range codes 0 to 2 to constants. The static block fills id2type from each
 * constant's code, so fromIntegerValue can turn the range byte read by Supercal5ModuleDa back into
 * a constant.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Output range of a D/A module channel.
 */
public enum Supercal5ModuleDaRange implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
    @TranslationKey("0-20 mA")
    RANGE_0_20MA(0),
    @TranslationKey("4-20 mA")
    RANGE_4_20MA(1),
    @TranslationKey("0-10 V")
    RANGE_0_10V(2);

    private int typeId;

    Supercal5ModuleDaRange(int val) {
        typeId = val;
    }

    @Override
    public Integer getIntegerValue() {
        return typeId;
    }

    private static Map<Integer, Supercal5ModuleDaRange> id2type = new HashMap<>();
    static {
        for (Supercal5ModuleDaRange model : Supercal5ModuleDaRange.values()) {
            // Runs after all constants exist, so every code is in the map before the first lookup.
            id2type.put(model.getIntegerValue(), model);
        }
    }

    /**
     * Returns null for codes without an entry and for null.
     */
    public static Supercal5ModuleDaRange fromIntegerValue(Integer i) {
        return id2type.get(i);
    }

    public String getId() {
        // Returns the constant name, such as RANGE_4_20MA, not the code.
        return this.name();
    }

    @Override
    public long getValue() {
        // Gives the same code as getIntegerValue, widened to long for MbusEnum users.
        return getIntegerValue();
    }
}
