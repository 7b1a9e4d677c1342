/*
 * Supplies information text formatted with a given Translator.
 */
package com.prividex.tasks.api;

import com.prividex.i18n.translate.Translator;

public interface InfoProvider {

    String formatInfo(Translator translator);
}
