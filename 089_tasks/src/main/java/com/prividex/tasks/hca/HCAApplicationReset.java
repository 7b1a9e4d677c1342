/*
 * Lists the reset scopes for an HCA application reset, each with the integer code returned by
 * getValue: 0 for all, 128 for configuration, 0x60 (96) for monthly values.
 */
package com.prividex.tasks.hca;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;

public enum HCAApplicationReset implements ITranslateableEnum {

    @TranslationKey("All") ALL(0),
    @TranslationKey("Configuration") CONFIGURATION(128),
    @TranslationKey("Monthly values") MONTHLY(0x60);

    private int positionId;

    HCAApplicationReset(int val){
        positionId = val;
    }

    public int getValue(){
        return positionId;
    }
}
