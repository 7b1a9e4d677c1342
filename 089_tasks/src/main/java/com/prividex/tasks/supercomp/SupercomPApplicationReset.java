/*
 * Application reset kinds with translation keys: DATA carries 0x00 and CONFIGURAATION 0x80, both
 * read through getValue, with no lookup from code back to constant.
 */
package com.prividex.tasks.supercomp;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;

public enum SupercomPApplicationReset implements ITranslateableEnum {
    @TranslationKey("Data") DATA(0x00), @TranslationKey("Configuration") CONFIGURAATION(0x80);

    private int appResetCode;

    SupercomPApplicationReset(int val) {
        this.appResetCode = val;
    }

    public int getValue() {
        return this.appResetCode;
    }
}
