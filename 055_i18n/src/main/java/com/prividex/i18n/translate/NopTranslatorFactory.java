/*
 * Fallback factory service that declares API version "1.0". Each getTranslator call, whether by
 * class or by bundle, ignores its argument and returns a new NopTranslator.
 */
package com.prividex.i18n.translate;

import org.osgi.framework.Bundle;

class NopTranslatorFactory implements TranslatorFactoryService {
    static final String MY_API_VERSION = "1.0";

    @Override
    public Translator getTranslator(Class<?> clazz) {
        return new NopTranslator();
    }

    @Override
    public String getApiVersion() {
        return MY_API_VERSION;
    }

    @Override
    public Translator getTranslator(Bundle b) {
        return new NopTranslator();
    }
}
