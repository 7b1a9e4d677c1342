package com.prividex.i18n.impl;

import java.net.URL;
import java.util.function.Supplier;

/**
 * Implement this interface and register it as a service to
 * specify where to load language files from.
 * Implementation must supply URI to root directory containing a set of
 * properties files with naming convention:
 * <b>name_isocode.properties</b> where
 * <b>name</b> is driven by <code>SonTranslatorFactory</code>
 */
public interface LanguageDirectorySupplier extends Supplier<URL> {
}
