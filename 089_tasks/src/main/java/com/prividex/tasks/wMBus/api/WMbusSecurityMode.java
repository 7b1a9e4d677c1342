/*
 * Lists the selectable wireless M-Bus security modes, each tied to a translation key for its
 * display label.
 */
package com.prividex.tasks.wMBus.api;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;

public enum WMbusSecurityMode implements ITranslateableEnum {
    /**
     * Only MODE_0 is labelled as unencrypted.
     */
    @TranslationKey("No encryption")
    MODE_0,

    @TranslationKey("Mode 5")
    MODE_5,

    @TranslationKey("Mode 7")
    MODE_7,

    @TranslationKey("Mode 13")
    MODE_13;
}
