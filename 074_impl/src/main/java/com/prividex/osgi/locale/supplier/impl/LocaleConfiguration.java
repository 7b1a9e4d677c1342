/*
 * Defines the metatype description for the locale setting, with a single string attribute, locale,
 * that defaults to "en". The definition's name and the attribute's label are translation keys
 * built from a shared prefix. Configuration Admin values stored under this id reach components
 * through the locale() method.
 */
package com.prividex.osgi.locale.supplier.impl;

import com.prividex.i18n.annotations.TranslationKey;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.AttributeType;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;
import org.osgi.service.metatype.annotations.Option;

/**
 * Configuration of the locale to be used
 */
@ObjectClassDefinition(
        id = "com.prividex.osgi.locale.supplier.impl.LocaleConfiguration",
        name = LocaleConfiguration.NAME_KEY,
        description = "grouping.general")
public @interface LocaleConfiguration {
    /**
     * Prefix shared by the translation keys below, so NAME_KEY becomes "localeconfiguration.name".
     */
    String BASENAME = "localeconfiguration.";

    /**
     * The name of this config
     */
    @TranslationKey( "Locale")
    String NAME_KEY = BASENAME + "name";

    /**
     * std attribute key
     */
    @TranslationKey("Superprog Locale")
    String LOCALE_KEY = BASENAME + "locale";

    /**
     * The locale to be used
     *
     */
    @AttributeDefinition(
            name = LOCALE_KEY,
            type = AttributeType.STRING,
            options = { @Option(label = "inputType", value = "editor.locale") })
    String locale() default "en";
}
