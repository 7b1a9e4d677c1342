/*
 * Time-pattern counterpart of the date drop-down: it lists every TimePatterns constant, shows them
 * through the EnumUtils converter and uses NONE as the fallback.
 */
package com.prividex.fxcomponents.configuration;

import com.prividex.fxcomponents.utils.EnumUtils;
import com.prividex.fxcomponents.utils.LocalizedFormatters.TimePatterns;
import com.prividex.i18n.translate.TranslatorFactoryService;

import javafx.util.StringConverter;

public class TimeFormatConfigurationItem extends AbstractDropdownConfigurationItem<TimePatterns> {

    public TimeFormatConfigurationItem(TranslatorFactoryService translatorFactorySrv) {
        super(translatorFactorySrv);
    }

    @Override
    String getStringValue(TimePatterns value, TranslatorFactoryService translatorFactoryService) {
        // Fetches the TimePatterns translator on each call and returns that constant's translated
        // text.
        return translatorFactoryService.getTranslator(TimePatterns.class).getString(value);

    }

    @Override
    StringConverter<TimePatterns> getConverter(TranslatorFactoryService translatorFactoryService) {
        return EnumUtils.getConverter(translatorFactoryService, TimePatterns.class);
    }

    @Override
    TimePatterns[] getItems() {
        // values() returns the constants in declaration order, so the list follows the enum's
        // order.
        return TimePatterns.values();
    }

    @Override
    public TimePatterns getDefaultValue() {
        return TimePatterns.NONE;
    }
}
