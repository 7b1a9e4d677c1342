/*
 * Maps the integer codes 0 to 3 to confirm-mode settings, each with a translation key; lookups by
 * code go through a static map filled once when the enum loads.
 */
package com.prividex.tasks.hca;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum HCAConfirmMode implements IntegerValueEnum, MbusEnum, ITranslateableEnum {

    @TranslationKey("Disabled") DISABLED(0),
    @TranslationKey("Enabled") ENABLED(1),
    @TranslationKey("Once a day") ONE_TIME_PER_DAY(2),
    @TranslationKey("Twice a day") TWO_TIMES_PER_DAY(3);

    private int typeId;
    /**
     * Enum constants are created before other statics, and this map is declared above the block
     * that fills it, so it exists when that block runs.
     */
    private static Map<Integer, HCAConfirmMode> id2type = new HashMap<Integer, HCAConfirmMode>();

    static {
        for (HCAConfirmMode model : values()) {
            id2type.put(model.getIntegerValue(), model);
        }
    }

    HCAConfirmMode(int val){
        typeId = val;
    }

    @Override
    public Integer getIntegerValue(){
        return typeId;
    }

    /**
     * Returns null for codes outside 0 to 3, for example 4.
     */
    public static HCAConfirmMode fromIntegerValue(Integer i) {
        return id2type.get(i);
    }

    public String getId() {
        return this.name();
    }
    /**
     * Widens the integer code to a long; TWO_TIMES_PER_DAY gives 3.
     */
    public long getValue() {
        return this.getIntegerValue();
    }
}
