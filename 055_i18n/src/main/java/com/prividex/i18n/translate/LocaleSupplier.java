/*
 * Named Supplier type that hands out a Locale through get().
 */
package com.prividex.i18n.translate;

import java.util.Locale;
import java.util.function.Supplier;

public interface LocaleSupplier extends Supplier<Locale> {}
