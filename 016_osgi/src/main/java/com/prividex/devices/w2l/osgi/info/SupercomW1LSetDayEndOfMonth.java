/*
 * Lists the twelve months as constants numbered 1 to 12, each with display text for translation. A
 * static table built at class load maps a number back to its constant, and getIntegerValue gives
 * the number for a constant.
 */
package com.prividex.devices.w2l.osgi.info;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * This enum contains all supported months at which the day of the end of the
 * billing month could be defined.
 */
public enum SupercomW1LSetDayEndOfMonth implements ITranslateableEnum<SupercomW1LSetDayEndOfMonth>, IntegerValueEnum {
    
    @TranslationKey("End of January")
    END_OF_JANUARY(1),

    @TranslationKey("End of February")
    END_OF_FEBRUARY(2),

    @TranslationKey("End of March")
    END_OF_MARCH(3),

    @TranslationKey("End of April")
    END_OF_APRIL(4),

    @TranslationKey("End of May")
    END_OF_MAY(5),

    @TranslationKey("End of June")
    END_OF_JUNE(6),

    @TranslationKey("End of July")
    END_OF_JULY(7),

    @TranslationKey("End of August")
    END_OF_AUGUST(8),

    @TranslationKey("End of September")
    END_OF_SEPTEMBER(9),

    @TranslationKey("End of October")
    END_OF_OCTOBER(10),

    @TranslationKey("End of November")
    END_OF_NOVEMBER(11),

    @TranslationKey("End of December")
    END_OF_DECEMBER(12);

    /**
     * Filled once by the static block below, which runs after all constants exist, so values() is
     * complete there.
     */
    private static Map<Integer, SupercomW1LSetDayEndOfMonth> id2type = new HashMap<>();

    static {
        for (SupercomW1LSetDayEndOfMonth model : SupercomW1LSetDayEndOfMonth.values()) {
            id2type.put(model.getIntegerValue(), model);
        }
    }

    /**
     * The month number, 1 to 12, set from the constructor argument.
     */
    private int positionId;

    private SupercomW1LSetDayEndOfMonth(int id) {
        positionId = id;
    }

    public static SupercomW1LSetDayEndOfMonth fromIntegerValue(
            Integer i) {
        // Returns null for any number outside 1 to 12, and also for a null argument, because
        // HashMap.get accepts a null key.
        return id2type.get(i);
    }

    @Override
    public Integer getIntegerValue() {
        return positionId;
    }

}
