/*
 * Resolves display text for one attribute of a property descriptor. The given attribute label is
 * first mapped to an option value through PropertyLabelExtractor, and that value is translated
 * with the translator for the descriptor's class. If there is no such option, no translator, or
 * the translator reports a missing key, the text comes from the member function instead. That text
 * is translated by the default translator, returned raw if there is no translation, and returned
 * as an empty string when the function yields null.
 */
package com.prividex.fuji.osgi.ui.main.settings;

import com.prividex.fuji.osgi.util.PropertyDescriptor;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import java.util.function.Function;

public class PropertyAttributeTranslator {

    private final PropertyDescriptor<?> propertyDescriptor;
    private final Translator propertyTranslator;
    private final Translator defaultTranslator;
    private final String attributeLabel;
    private final Function<PropertyDescriptor<?>, String> attributeFromMembersFunction;

    public PropertyAttributeTranslator(TranslatorFactoryService translatorFactoryService, Translator defaultTranslator, PropertyDescriptor<?> propertyDescriptor, String attributeLabel, Function<PropertyDescriptor<?>, String> attributeFromMembersFunction) {
        this.defaultTranslator = defaultTranslator;
        this.attributeLabel = attributeLabel;
        this.attributeFromMembersFunction = attributeFromMembersFunction;
        // May be null, and translate checks for that before use.
        this.propertyTranslator = translatorFactoryService.getTranslator(propertyDescriptor.getClass());
        this.propertyDescriptor = propertyDescriptor;
    }

    public String translate() {
        String attributeFromLabel = getAttributeFromLabel();

        if (null == attributeFromLabel) {
            return getAttributeFromMember(defaultTranslator);
        }
        if (null == propertyTranslator) {
            return getAttributeFromMember(defaultTranslator);
        }
        String translatedAttribute = propertyTranslator.getString(attributeFromLabel);
        // A result starting with "!" is treated as a missing translation key.
        if (translatedAttribute.startsWith("!")) {
            return getAttributeFromMember(defaultTranslator);
        }
        return translatedAttribute;
    }

    private String getAttributeFromMember(Translator translator) {
        String attributeFromMember = attributeFromMembersFunction.apply(propertyDescriptor);
        if (attributeFromMember == null) {
            return "";
        }
        // Without a default translator the member text is returned untranslated.
        if (null == translator) {
            return attributeFromMember;
        }
        String translatedAttribute = translator.getString(attributeFromMember);
        if (translatedAttribute.startsWith("!")) {
            return attributeFromMember;
        }
        return translatedAttribute;
    }

    private String getAttributeFromLabel() {
        // A new extractor is built on each call, so it always reads the descriptor's current
        // option arrays.
        return new PropertyLabelExtractor(this.propertyDescriptor).extractLabelValue(attributeLabel);
    }
}
