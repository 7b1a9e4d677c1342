/*
 * Drop-down of DatePatterns constants, shown through the EnumUtils converter, with NONE as the
 * fallback.
 */
package com.prividex.fxcomponents.configuration;

import com.prividex.fxcomponents.utils.EnumUtils;
import com.prividex.fxcomponents.utils.LocalizedFormatters.DatePatterns;
import com.prividex.i18n.translate.TranslatorFactoryService;

import javafx.util.StringConverter;

public class DateFormatConfigurationItem extends AbstractDropdownConfigurationItem<DatePatterns> {

    public DateFormatConfigurationItem(TranslatorFactoryService translatorFactorySrv) {
        super(translatorFactorySrv);
    }

    @Override
    String getStringValue(DatePatterns value, TranslatorFactoryService translatorFactoryService) {
        // Looks up the DatePatterns translator on each call and returns the text for the given
        // constant.
        return translatorFactoryService.getTranslator(DatePatterns.class).getString(value);

    }

    @Override
    StringConverter<DatePatterns> getConverter(TranslatorFactoryService translatorFactoryService) {
        return EnumUtils.getConverter(translatorFactoryService, DatePatterns.class);
    }

    @Override
    DatePatterns[] getItems() {
        return DatePatterns.values();
    }

    @Override
    public DatePatterns getDefaultValue() {
        // Any text that names no DatePatterns constant makes the base class select NONE, so NONE
        // also acts as the reset value.
        return DatePatterns.NONE;
    }
}
