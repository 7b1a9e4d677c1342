/*
 * Lists the operations a device can be told to start, each paired with the code that selects it
 * and an M-Bus key object. fromIntegerValue turns a received code back into its constant through a
 * map that is filled once when the enum class loads.
 */
package com.prividex.tasks.supercomw1;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration that defines operations that can be started. Used for "Start
 * procedure" configuration.
 *
 */
public enum W1StartProcess implements IntegerValueEnum, ITranslateableEnum {
    @TranslationKey("Clear set day value")
    CLEAR_SET_DAY(0xBC),
    @TranslationKey("Clear frauds values")
    CLEAR_FRAUDS(0xB7),
    @TranslationKey("Force normal mode")
    FORCE_NORMAL_MODE(0xAC),
    @TranslationKey("Force storage mode")
    FORCE_STORAGE_MODE(0xAD),

    @TranslationKey("Disable LoRaWAN radio")
    DISABLE_LORAWAN_RADIO(0xD2),
    @TranslationKey("Reinit LoRaWAN radio")
    REINIT_LORAWAN_RADIO(0xD3),
    @TranslationKey("Activate LoRaWAN radio")
    ACTIVATE_LORAWAN_RADIO(0xD4);

    private int           cfgValue;
    private IMbusKey      securityMode;

    W1StartProcess(final int val) {
        // Every constant here goes through this constructor, so all of them build their key from
        // the same string, although each still gets its own MbusKey object.
        this(val, "StartProcess-0-0-0-0");
    }

    private W1StartProcess(final int val, final String key) {
        cfgValue = val;
        securityMode = new MbusKey(key);
    }

    public Integer getIntegerValue() {
        return cfgValue;
    }

    public IMbusKey getKey() {
        return securityMode;
    }

    /**
     * This map used for resolve start process value and returns instance of
     * enum.
     */
    private static Map<Integer, W1StartProcess> id2model = new HashMap<Integer, W1StartProcess>();
    static {
        // Each code maps to one constant; if two constants shared a code, the later one would
        // silently replace the earlier entry.
        for (W1StartProcess model : W1StartProcess.values()) {
            id2model.put(model.getIntegerValue(), model);
        }
    }

    /**
     * Returns null for any code not listed, e.g. 0xBD, and also for a null argument.
     */
    public static W1StartProcess fromIntegerValue(Integer i) {
        return id2model.get(i);
    }
}
