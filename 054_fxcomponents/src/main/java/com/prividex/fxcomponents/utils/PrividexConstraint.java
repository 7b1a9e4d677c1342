/*
 * Holds the length and value limits shared by the input formatters and fields; the class cannot be
 * instantiated.
 */
package com.prividex.fxcomponents.utils;

public final class PrividexConstraint {

    public static final int KC_MAX = 10;
    public static final int KQ_MAX = 100;
    public static final int COST_PER_UNIT_MAX = 10;
    public static final int IDENTIFICATION_MAX_LENGTH = 8;
    public static final int PASSWORD_MAX_LENGTH = 8;
    /**
     * Used with a hex-only filter, so 32 characters give 16 bytes, a 128-bit key.
     */
    public static final int AES128_KEY_MAX_LENGTH = 32;
    public static final int GROUP_NAME_MAX_LENGTH = 60;
    public static final double INITIAL_VALUE_MAX = 99999.999;
    public static final int MANUFACTURER_ID_LENGTH = 3;
    public static final int RADIOADDRESS_MAX_LENGTH = 8;
    public static final int LICENSE_KEY_MAX_LENGTH = 65;
    
    
    private PrividexConstraint () {
        
    }

}
