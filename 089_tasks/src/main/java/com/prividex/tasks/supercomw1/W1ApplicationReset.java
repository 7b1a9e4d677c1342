/*
 * Lists the application reset values as int bit patterns, each read back through getValue.
 */
package com.prividex.tasks.supercomw1;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;

/**
 * Possible application reset values.
 * 
 */
public enum W1ApplicationReset implements ITranslateableEnum {
    
    @TranslationKey("All")                       ALL                      (0b00000000),
    @TranslationKey("Configuration")             CONFIGURATION            (0b10000000),
    @TranslationKey("All data with hidden fields") ALL_FULL               (0b00011000),
    /**
     * Ors a bit onto CONFIGURATION's value, giving 0b10001000, which works because CONFIGURATION
     * is declared above and already built; STX_CONFIGURATION gives 0b11000000 the same way.
     */
    @TranslationKey("Configuration with hidden fields") CONFIGURATION_FULL (0b0000_1_0_00 | CONFIGURATION.getValue()),
    @TranslationKey("Configuration with hidden fields") STX_CONFIGURATION  (0b0100_0_0_00 | CONFIGURATION.getValue()),
    ;

    private int positionId;

    private W1ApplicationReset(int val)
    {
        positionId = val;
    }

    public int getValue ()
    {
        return positionId;
    }

}
