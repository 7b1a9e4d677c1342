package com.prividex.tasks.sq1;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration class for mapping confirm modes.
 * Numeric value of this mapping used in encoding task, listed value in decoding task
 * and description used to display on the UI part.
 */
public enum SQ1ConfirmMode implements IntegerValueEnum, MbusEnum, ITranslateableEnum {

    /**
     * The numeric values 0 to 3 are the encoded values; decoding uses fromIntegerValue, which
     * returns null for any other number.
     */
    @TranslationKey("Disabled")
    DISABLED(0), @TranslationKey("Enabled")
    ENABLED(1), @TranslationKey("Once a day")
    ONE_TIME_PER_DAY(2), @TranslationKey("Twice a day")
    TWO_TIMES_PER_DAY(3);

    private int typeId;

    /**
     * Filled once in the static block; every constant must have a different integer value, or a
     * later one replaces an earlier one in the map.
     */
    private static Map<Integer, SQ1ConfirmMode> id2type = new HashMap<Integer, SQ1ConfirmMode>();

    static {
        for (SQ1ConfirmMode model : values()) {
            id2type.put(model.getIntegerValue(), model);
        }
    }

    private SQ1ConfirmMode(int val) {
        typeId = val;
    }

    @Override
    public Integer getIntegerValue() {
        return typeId;
    }

    public static SQ1ConfirmMode fromIntegerValue(Integer i) {
        return id2type.get(i);
    }

    @Override
    public String getId() {
        return name();
    }

    @Override
    public long getValue() {
        return this.getIntegerValue();
    }
}
