/*
 * Static-only holder with a private constructor whose getBundle passes the base name, locale and
 * class loader unchanged to the standard lookup, so locale search and fallback follow
 * ResourceBundle's default rules.
 */
package com.prividex.i18n.impl;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Looks up properties bundles read as UTF-8 (the default for properties bundles since Java 9).
 */
final class SonUTF8ResourceBundle {
    private SonUTF8ResourceBundle() {
    }

    static ResourceBundle getBundle(String baseName, Locale locale, ClassLoader loader) {
        return ResourceBundle.getBundle(baseName, locale, loader);
    }
}
