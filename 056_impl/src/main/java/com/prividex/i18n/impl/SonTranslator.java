/*
 * Resolves translation keys through a UTF-8 properties bundle. Its base name is the given name
 * with dots turned into underscores, and it is loaded by the given class loader for whatever
 * locale the supplier returns at call time. A missing key shaped like word_digits falls back to
 * the word_NUM entry, formatted with those digits. Any other miss returns the key wrapped in
 * exclamation marks. Enum constants are turned into keys before lookup, and getKey maps a text
 * back to its key.
 */
package com.prividex.i18n.impl;

import com.prividex.i18n.translate.LocaleSupplier;
import com.prividex.i18n.translate.Translator;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SonTranslator implements Translator {
    private static final Logger LOG = LoggerFactory.getLogger(SonTranslator.class);
    /**
     * Kept as given; each lookup replaces dots with underscores, so "com.acme.ui" loads
     * com_acme_ui*.properties files.
     */
    private String BUNDLE_NAME = null;
    private ClassLoader LOADER;
    /**
     * Queried on every call, so bundle choice follows the supplier's current locale.
     */
    private LocaleSupplier locale;

    public SonTranslator(String bundle, ClassLoader loader, LocaleSupplier localeSupplier) {
        BUNDLE_NAME = bundle;
        LOADER = loader;
        locale = localeSupplier;
    }

    @Override
    public String getString(String key) {
        try {
            return getCurrentBundle().getString(key);
        } catch (MissingResourceException e) {
            // Plural fallback: the key is split at its last underscore, so "cart_items_3" looks up
            // "cart_items_NUM" with num "3".
            if (key.matches("^\\w+_\\d+$")) {
                try {
                    // try to use plural

                    String searchKey =key.substring(0,key.lastIndexOf('_')) + "_NUM";
                    String num = key.substring(key.lastIndexOf('_')+1);
                    LOG.info("Looking for {}, num is {}",searchKey,num);
                    // use custom control to use UTF-8 properties files
                    String translated = SonUTF8ResourceBundle.getBundle(BUNDLE_NAME.replace('.', '_'),
                            locale.get(),
                            LOADER).getString(searchKey);
                    LOG.info("Found {}, reult string is ",translated,String.format(translated,num));
                    // The entry is a format pattern that receives the digits as a String, e.g. "%s
                    // items" yields "3 items".
                    return String.format(translated, num);
                } catch (MissingResourceException mrxx) {
                }

            }
            LOG.error("Key " + key + " not found !");
            // Keeps an untranslated key visible, e.g. "!title!".
            return '!' + key + '!';
        }

    }

    @Override
    public <T extends Enum<T>> String getString(T enumeration) {
        // TODO : process internal Enumerations , maybe
        if (enumeration == null) {
            LOG.info("Null enum passed to translator");
            return "!null!";
        }

        // Nested enums are addressed with dots, e.g. com.a.Outer$Color.RED becomes the key
        // "com.a.Outer.Color.RED".
        final String translationKey = enumeration.getDeclaringClass().getName().replace("$", ".") + "." + enumeration.name();
        return getString(translationKey);
    }

    //TODO: CACHE!!!
    public String getKey(String value) {
        // Linear scan on every call; the first key in enumeration order whose value equals the
        // text wins.
        final ResourceBundle bundle = getCurrentBundle();
        final Enumeration<String> keys = bundle.getKeys();
        while (keys.hasMoreElements()) {
            final String key = keys.nextElement();
            if (bundle.getString(key).equals(value)) {
                return key;
            }

        }
        // With no match, the value itself comes back wrapped in exclamation marks.
        return '!' + value + '!';
    }

    @Override
    public ResourceBundle getCurrentBundle() {
        LOG.trace("Return bundle for : " + BUNDLE_NAME.replace('.', '_'), locale.get());

        return SonUTF8ResourceBundle.getBundle(BUNDLE_NAME.replace('.', '_'),
                                               locale.get(),
                                               LOADER);
    }


    @Override
    public Locale getCurrentLocale() {
        return locale.get();
    }

    @Override
    public List<Locale> getAvailableLocales() {
        List<Locale> locales = new ArrayList<>();
        // Only files suffixed with a bare two-letter language code count, so files like
        // name_en_US.properties are not listed.
        for (String lang : Locale.getISOLanguages()) {
            URL resourceBundle = LOADER.getResource(BUNDLE_NAME.replace('.', '_')
                    + "_"
                    + lang
                    + ".properties");
            if (resourceBundle != null) {
                locales.add(Locale.forLanguageTag(lang));
            }
        }
        return Collections.unmodifiableList(locales);
    }


}
