/*
 * Maps the numeric approval type ids 0 to 11 to named constants with translation keys. It maps
 * them back again through a lookup table built once when the enum loads. The id is exposed both as
 * an Integer and, for the MbusEnum contract, as a long.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum Supercal5ApprovalType implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
    @TranslationKey("Unknown") UNKNOWN(0),
    @TranslationKey("Without") WITHOUT(1),
    @TranslationKey("MID SC5I (HEATING)") MID_SC5I_HEATING(2),
    @TranslationKey("MID SC5S (HEATING)") MID_SC5S_HEATING(3),
    @TranslationKey("MID PTB SC5I (HEATING/COOLING)") MID_PTB_SC5I_HEATING_COOLING(4),
    @TranslationKey("MID PTB SC5S (HEATING/COOLING)") MID_PTB_SC5S_HEATING_COOLING(5),
    @TranslationKey("PTB SC5I (COOLING)") PTB_SC5I_COOLING(6),
    @TranslationKey("PTB SC5S (COOLING)") PTB_SC5S_COOLING(7),
    @TranslationKey("MID Metas SC5I (HEATING/COOLING)") MID_METAS_SC5I_HEATING_COOLING(8),
    @TranslationKey("MID Metas SC5S (HEATING/COOLING)") MID_METAS_SC5S_HEATING_COOLING(9),
    @TranslationKey("Metas SC5I (COOLING)") METAS_SC5I_COOLING(10),
    @TranslationKey("Metas SC5S (COOLING)") METAS_SC5S_COOLING(11);

    private int typeId;

    private Supercal5ApprovalType(int val) {
        typeId = val;
    }

    @Override
    public Integer getIntegerValue() {
        return typeId;
    }

    /**
     * Filled only by the static block below. The ids are distinct, so each key holds exactly one
     * constant.
     */
    private static Map<Integer, Supercal5ApprovalType> id2type = new HashMap();

    static {
        for (Supercal5ApprovalType model : Supercal5ApprovalType.values()) {
            id2type.put(model.getIntegerValue(), model);
        }
    }

    /**
     * Gives null for an id outside 0 to 11, and also for a null argument.
     */
    public static Supercal5ApprovalType fromIntegerValue(Integer i) {
        return id2type.get(i);
    }

    /**
     * Returns the constant name, for example WITHOUT, not the numeric id.
     */
    public String getId() {
        return name();
    }

    @Override
    public long getValue() {
        return getIntegerValue().intValue();
    }
}
