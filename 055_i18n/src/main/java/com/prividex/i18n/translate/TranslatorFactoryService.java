/*
 * Provider of Translators for a class or OSGi bundle that reports its API version.
 */
package com.prividex.i18n.translate;

import org.osgi.framework.Bundle;

public interface TranslatorFactoryService {
    Translator getTranslator(Class<?> clazz);
    Translator getTranslator(Bundle b);
    String getApiVersion();
}
