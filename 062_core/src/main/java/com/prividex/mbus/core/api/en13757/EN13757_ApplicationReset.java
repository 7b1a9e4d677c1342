/*
 * Maps numeric application-reset codes to named constants with translation keys, and splits a code
 * into a subcode and a block number. A static initializer fills a lookup map from every constant
 * and refuses duplicate values. fromValue masks an incoming code before the lookup, so the low
 * nibbles are ignored there. Those low nibbles are the ones getBlock reads.
 */
package com.prividex.mbus.core.api.en13757;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;

import java.util.HashMap;
import java.util.Map;

public enum EN13757_ApplicationReset implements ITranslateableEnum<EN13757_ApplicationReset> {
    @TranslationKey("All")
    ALL(0x00),
    @TranslationKey("User data")
    USER_DATA(0x10),
    @TranslationKey("Simple billing")
    SIMPLE_BILLING(0x20),
    @TranslationKey("Enhanced billing")
    ENHANCED_BILLING(0x30),
    @TranslationKey("Multi tariff billing")
    MULTI_TARIFF_BILLING(0x40),
    @TranslationKey("Instantaneous values")
    INSTANTANEOUS_VALUES(0x50),
    @TranslationKey("Load profile values for management")
    LOAD_PROFILE_VALUES_FOR_MANAGEMENT(0x60),
    @TranslationKey("Static content")
    STATIC_CONTENT(0x70),
    @TranslationKey("Installation and startup")
    INSTALLATION_AND_STARTUP(0x80),
    @TranslationKey("Testing")
    TESTING(0x90),
    @TranslationKey("Calibration")
    CALIBRATION(0xA0),
    @TranslationKey("Manufacturing")
    MANUFACTURING(0xB0),
    @TranslationKey("Development")
    DEVELOPMENT(0xC0),
    @TranslationKey("Self test")
    SELF_TEST(0xD0),
    @TranslationKey("Configuration data")
    CONFIGURATION_DATA(0xE0),
    @TranslationKey("User defined data")
    USER_DEFINED_DATA(0xF0),
    @TranslationKey("Manufacturer specific 26")
    MANUFACTURER_SPECIFIC_26(Integer.parseInt("B0F0", 16)),
    @TranslationKey("Manufacturer specific 27")
    MANUFACTURER_SPECIFIC_27(Integer.parseInt("C0F0", 16)),
    @TranslationKey("Manufacturer specific 28")
    MANUFACTURER_SPECIFIC_28(Integer.parseInt("D0F0", 16)),
    @TranslationKey("Manufacturer specific 29")
    MANUFACTURER_SPECIFIC_29(Integer.parseInt("E0F0", 16)),
    @TranslationKey("Manufacturer specific 30")
    MANUFACTURER_SPECIFIC_30(Integer.parseInt("F0F0", 16)),
    @TranslationKey("Manufacturer specific 31")
    MANUFACTURER_SPECIFIC_31(Integer.parseInt("10F0F0", 16)),
    @TranslationKey("Manufacturer specific 45")
    MANUFACTURER_SPECIFIC_45(Integer.parseInt("F0F0F0", 16));
    /**
     * Each declared value sets only high nibbles (bits under 0xF0F0F0), so the mask in fromValue
     * leaves every stored key unchanged, e.g. 0x10F0F0 stays 0x10F0F0.
     */
    private int value;

    /**
     * Filled once by the static block below and only read afterwards, through fromValue.
     */
    private static Map<Integer, EN13757_ApplicationReset> mapValues = new HashMap<Integer, EN13757_ApplicationReset>();
    static {
        for (EN13757_ApplicationReset medium : values()) {
            // fromValue serves as the duplicate check because the map is being filled in
            // declaration order; a repeated value throws, which makes class initialization fail.
            if (fromValue(medium.value) != null) {
                throw new RuntimeException("Duplicate medium value " + medium.value);
            }
            mapValues.put(medium.value, medium);
        }
    }

    private EN13757_ApplicationReset(int value) {
        this.value = value;
    }

    public static EN13757_ApplicationReset fromValue(int code) {
        // Clears the low nibble of each of the three lower bytes: 0x35 becomes 0x30 and returns
        // ENHANCED_BILLING, while 0x12F3 becomes 0x10F0, which is not a key, so the result is
        // null.
        return mapValues.get(code & 0xF0F0F0);
    }

    // Collects the low nibbles of the code into the block number
    public static short getBlock(int code) {
        // The branch depends on how many lower bytes carry 0xF as their high nibble: 0x7F5F3
        // passes this test and yields 0x3 | 0x50 | 0x700 = 0x753, 0x12F3 only passes the next one
        // and yields 0x23, and 0x35 falls through to 0x5.
        if ((code & 0xF0F0) == 0xF0F0) {
            return (short) ((code & 0x0F) | ((code >> 4) & 0x0F0) | ((code >> 8) & 0x0F00));
        }
        if ((code & 0xF0) == 0xF0) {
            return (short) ((code & 0x0F) | ((code >> 4) & 0x0F0));
        }
        return (short) (code & 0x0F);
    }

    public int getValue() {
        return value;
    }
}
