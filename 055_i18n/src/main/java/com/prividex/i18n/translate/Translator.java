/*
 * Contract for locale-aware lookup of strings by key or enum constant, also exposing the current
 * locale and bundle.
 */
package com.prividex.i18n.translate;

import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public interface Translator {
    List<Locale> getAvailableLocales();

    Locale getCurrentLocale();

    <T extends Enum<T>> String getString(T value);

    String getString(String key);

    ResourceBundle getCurrentBundle();
}
