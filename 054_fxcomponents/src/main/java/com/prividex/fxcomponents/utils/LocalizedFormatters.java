/*
 * Maps locales and user choices to java.time date, date-time and time formatters. Two enums hold
 * the selectable patterns, each tagged with the country codes (dates) or language codes (times) it
 * is the default for, and a static block indexes them into lookup maps. Locale-based methods look
 * up the locale's country and language in those maps and fall back to dd.MM.yyyy and HH:mm. The
 * two setters store a chosen pattern pair in static fields and cache formatters, which the
 * no-argument getters return in preference to the locale.
 */
package com.prividex.fxcomponents.utils;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.TranslatorFactoryService;

import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalizedFormatters {

    /**
     * logging
     */
    private static final Logger LOG = LoggerFactory
            .getLogger(LocalizedFormatters.class);

    /**
     * Selectable date layouts; each constant carries a java.time pattern and the ISO country codes
     * for which it is the locale default. NONE has no countries, so it never enters the lookup
     * map, and the setters treat it as "follow the locale".
     */
    public enum DatePatterns implements ITranslateableEnum {
        /**
         * Falls back to the locale's default
         */
        @TranslationKey(value = "Default")
        NONE("", new String[] {}),

        // 12.03.1976
        @TranslationKey(value = "dd.mm.yyyy")
        DDMMYYYY_DOT("dd.MM.yyyy", new String[] { "DE"
        }),

        // 12-03-1976
        @TranslationKey(value = "dd-mm-yyyy")
        DDMMYYYY_DASH("dd-MM-yyyy", new String[] { "IN"
        }),

        // 12/03/1976
        @TranslationKey(value = "dd/mm/yyyy")
        DDMMYYYY_SLASH("dd/MM/yyyy", new String[] { "IT", // Italy
                "GB"
        }),

        // 03.12.1976
        @TranslationKey(value = "mm.dd.yyyy")
        MMDDYYYY_DOT("MM.dd.yyyy", new String[] {}),

        // 03-12-1976
        @TranslationKey(value = "mm-dd-yyyy")
        MMDDYYYY_DASH("MM-dd-yyyy", new String[] {}),

        // 03/12/1976
        @TranslationKey(value = "mm/dd/yyyy")
        MMDDYYYY_SLASH("MM/dd/yyyy", new String[] { Locale.US.getCountry()
        }),

        // 1976.03.12

        @TranslationKey(value = "yyyy.mm.dd")
        YYYYMMDD_DOT("yyyy.MM.dd", new String[] { "HU"
        }),

        // 1976-03-12
        @TranslationKey(value = "yyyy-mm-dd")
        YYYYMMDD_DASH("yyyy-MM-dd", new String[] {
                Locale.CANADA.getCountry(), "ZA", "CN", }),

        // 1976/03/12
        @TranslationKey(value = "yyyy/mm/dd")
        YYYYMMDD_SLASH("yyyy/MM/dd", new String[] {});

        private String pattern;
        private String[] countries;

        private DatePatterns(String pattern, String[] countries) {
            this.pattern = pattern;
            this.countries = countries;
        }

        public String getFormat() {
            return this.pattern;
        }

        public String[] getCountriess() {
            return this.countries;
        }

        /**
         * Reverse lookup from a translated label back to the constant: each value is translated in
         * declaration order, the first whose text equals key wins, and NONE is returned when no
         * label matches.
         */
        public static DatePatterns getEnumFromTranslation(String key,
                TranslatorFactoryService translatorFactoryService) {
            for (DatePatterns v : DatePatterns.values()) {
                if (translatorFactoryService.getTranslator(DatePatterns.class)
                        .getString(v).equals(key)) {
                    return v;
                }
            }

            return DatePatterns.NONE;
        }
    };

    /**
     * Selectable time layouts keyed by ISO language code rather than by country; HM12 puts the
     * AM/PM marker directly after the minutes.
     */
    public enum TimePatterns implements ITranslateableEnum {
        @TranslationKey(value = "Default")
        NONE("", new String[] {}),
        // 23:00
        @TranslationKey(value = "24h")
        HM24("HH:mm", new String[] { "de" // Deutch
        }),
        // 11:00a.m.
        @TranslationKey(value = "12h")
        HM12("hh:mma", new String[] { "en" // English
        });

        private String pattern;
        private String[] languages;

        /**
         * internal constructor
         */
        private TimePatterns(String pattern, String[] languages) {
            this.pattern = pattern;
            this.languages = languages;
        }

        public String getFormat() {
            return this.pattern;
        }

        public String[] getLanguages() {
            return this.languages;
        }

        /**
         * Same first-match reverse lookup as for dates, falling back to NONE.
         */
        public static TimePatterns getEnumFromTranslation(String key,
                TranslatorFactoryService translatorFactoryService) {
            for (TimePatterns v : TimePatterns.values()) {
                if (translatorFactoryService.getTranslator(TimePatterns.class)
                        .getString(v).equals(key)) {
                    return v;
                }
            }

            return TimePatterns.NONE;
        }
    };

    /**
     * Fallbacks used whenever a locale is not in the maps or a setter receives null or NONE.
     */
    final static DatePatterns defaultDatePattern = DatePatterns.DDMMYYYY_DOT;
    final static TimePatterns defaultTimePattern = TimePatterns.HM24;

    /**
     * Country code to date pattern; if a country were listed under two constants, the
     * later-declared one would win because the static block overwrites earlier entries.
     */
    static Map<String, DatePatterns> PATTERNS = new HashMap<String, DatePatterns>();

    /**
     * Language code to time pattern, filled by the same static block.
     */
    static Map<String, TimePatterns> LANG_TIME_PATTERNS = new HashMap<String, TimePatterns>();

    // index the patterns by country and by language
    static {
        for (final DatePatterns dp : DatePatterns.values()) {
            for (final String c : dp.getCountriess()) {
                PATTERNS.put(c, dp);
            }
        }

        for (final TimePatterns tp : TimePatterns.values()) {
            for (final String lang : tp.getLanguages()) {
                LANG_TIME_PATTERNS.put(lang, tp);
            }
        }
    }

    /**
     * Set only by the two setters; while null, the no-argument getters build a fresh formatter
     * from the default FORMAT locale on each call.
     */
    private static DateTimeFormatter myDateTimeFormatter = null;
    private static DateTimeFormatter myDateFormatter = null;

    /**
     * The current choices; the setters never store NONE or null here, so getFormat on these always
     * yields a real pattern.
     */
    private static DatePatterns myDatePattern = defaultDatePattern;
    private static TimePatterns myTimePattern = defaultTimePattern;

    public static void setDefaultTimePattern(TimePatterns pattern) {
        LOG.debug("setDefaultTimePattern to {} ", pattern);

        // Null and NONE both reset the stored choice to HH:mm, but only NONE switches the cached
        // date-time formatter to the locale pattern; null takes the else branch.
        myTimePattern = (pattern != null && !(TimePatterns.NONE.equals(pattern))) ? pattern
                : defaultTimePattern;

        if (TimePatterns.NONE.equals(pattern)) {
            myDateTimeFormatter = DateTimeFormatter
                    .ofPattern(getDateTimePattern(Locale
                            .getDefault(Locale.Category.FORMAT)));
        }
        else {
            // Combines with whatever date pattern is current, so call order matters:
            // DDMMYYYY_SLASH followed by HM12 yields "dd/MM/yyyy hh:mma". The date-only formatter
            // is left as it was.
            myDateTimeFormatter = DateTimeFormatter.ofPattern(myDatePattern
                    .getFormat().concat(" ")
                    .concat(myTimePattern.getFormat()));
        }

        LOG.debug("myDateTimeFormatter is {} ", myDateTimeFormatter);
    };

    public static void setDefaultDatePattern(DatePatterns pattern) {
        LOG.debug("setDefaultDatePattern to {} ", pattern);

        // Mirrors setDefaultTimePattern but also rebuilds the date-only formatter. After
        // setDefaultTimePattern(NONE), myTimePattern is HH:mm, so a later call here with
        // YYYYMMDD_DASH caches "yyyy-MM-dd HH:mm" rather than the locale's time layout.
        myDatePattern = (pattern != null && !(DatePatterns.NONE.equals(pattern))) ? pattern
                : defaultDatePattern;

        // NONE makes both cached formatters follow the default FORMAT locale as it is at this
        // moment; later changes to that locale are not picked up.
        if (DatePatterns.NONE.equals(pattern)) {
            myDateTimeFormatter = DateTimeFormatter
                    .ofPattern(getDateTimePattern(Locale
                            .getDefault(Locale.Category.FORMAT)));

            myDateFormatter = DateTimeFormatter.ofPattern(
                    getDatePattern(Locale.getDefault(Locale.Category.FORMAT)));
        }
        else {
            myDateTimeFormatter = DateTimeFormatter.ofPattern(myDatePattern
                    .getFormat().concat(" ")
                    .concat(myTimePattern.getFormat()));

            myDateFormatter = DateTimeFormatter
                    .ofPattern(myDatePattern.getFormat());
        }

        LOG.debug("myDateFormatter is {} ", myDateFormatter);
        LOG.debug("myDateTimeFormatter is {} ", myDateTimeFormatter);
    };

    /**
     * Returns the cache once either setter has run, otherwise a locale-derived formatter.
     */
    public static DateTimeFormatter getDateTimeFormatter() {
        if (myDateTimeFormatter != null) {
            return myDateTimeFormatter;
        }

        return getDateTimeFormatter(Locale.getDefault(Locale.Category.FORMAT));
    }

    /**
     * Builds a new formatter on each call, e.g. Locale.UK gives "dd/MM/yyyy hh:mma" and
     * Locale.GERMANY gives "dd.MM.yyyy HH:mm".
     */
    public static DateTimeFormatter getDateTimeFormatter(Locale locale) {

        String pattern = getDateTimePattern(locale);

        LOG.debug("Date&time formatter for {} with pattern {}", locale, pattern);

        return DateTimeFormatter.ofPattern(pattern);
    }

    public static DateTimeFormatter getDayMonthFormatter() {
        return DateTimeFormatter.ofPattern(getDayMonthFormat());
    }

    /**
     * Derives a day-and-month pattern by cutting the year out of the current date pattern while
     * keeping its field order and separator.
     */
    public static String getDayMonthFormat() {
        String pattern = defaultDatePattern.getFormat();

        if (myDatePattern != null
                && !DatePatterns.NONE.equals(myDatePattern)) {
            pattern = myDatePattern.getFormat();
        }
        else {
            pattern = getDatePattern(Locale.getDefault(Locale.Category.FORMAT));
        }

        // The dot in the regex accepts any single separator between MM and dd, so "yyyy-MM-dd"
        // gives group "MM-dd" and "dd/MM/yyyy" gives "dd/MM".
        Pattern p = Pattern.compile(".*(MM.dd|dd.MM).*");
        Matcher m = p.matcher(pattern);

        if (m.matches()) {
            return m.group(1);
        }

        // Reached only when the pattern has no adjacent MM and dd pair; falls back to the
        // dot-separated, day-first form.
        return "dd.MM";
    }

    /**
     * The cached formatter comes from plain ofPattern, without the time parse defaults that the
     * locale variant below adds.
     */
    public static DateTimeFormatter getDateFormatter() {
        if (myDateFormatter != null) {
            return myDateFormatter;
        }

        return getDateFormatter(Locale.getDefault(Locale.Category.FORMAT));
    }

    public static DateTimeFormatter getDateFormatter(Locale locale) {

        String pattern = getDatePattern(locale);

        LOG.debug("Date formatter for {} with pattern {}", locale, pattern);

        DateTimeFormatterBuilder builder = new DateTimeFormatterBuilder();

        builder.appendPattern(pattern);

        // Defaulting every time field to zero lets date-only text resolve when a time is required,
        // e.g. "12.03.1976" parsed into a LocalDateTime at 00:00.
        builder.parseDefaulting(ChronoField.HOUR_OF_DAY, 0);
        builder.parseDefaulting(ChronoField.MINUTE_OF_DAY, 0);
        builder.parseDefaulting(ChronoField.SECOND_OF_DAY, 0);
        builder.parseDefaulting(ChronoField.MILLI_OF_SECOND, 0);
        builder.parseDefaulting(ChronoField.MICRO_OF_SECOND, 0);
        builder.parseDefaulting(ChronoField.NANO_OF_SECOND, 0);

        return builder.toFormatter();
    }

    /**
     * Picks the pattern by language, not by country, so Locale.UK and Locale.US both get "hh:mma".
     */
    public static DateTimeFormatter getTimeFormatter(Locale locale) {

        String pattern = getTimePattern(locale);

        LOG.debug("Time formatter for {} with pattern {}", locale, pattern);

        DateTimeFormatterBuilder builder = new DateTimeFormatterBuilder();

        builder.appendPattern(pattern);

        // The patterns stop at minutes, so seconds and finer fields default to zero when parsing.
        builder.parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0);
        builder.parseDefaulting(ChronoField.MILLI_OF_SECOND, 0);
        builder.parseDefaulting(ChronoField.MICRO_OF_SECOND, 0);
        builder.parseDefaulting(ChronoField.NANO_OF_SECOND, 0);

        return builder.toFormatter();
    }

    private static String getDatePattern(Locale locale) {
        // Countries missing from the index fall back to dd.MM.yyyy: "FR" is not indexed, so
        // Locale.FRANCE gets dd.MM.yyyy while Locale.US gets MM/dd/yyyy.
        final DatePatterns pattern = PATTERNS.get(locale.getCountry());

        return (pattern != null && !(DatePatterns.NONE.equals(pattern))) ? pattern
                .getFormat() : defaultDatePattern.getFormat();

    }

    private static String getTimePattern(Locale locale) {
        final TimePatterns timepattern = LANG_TIME_PATTERNS
                .get(locale.getLanguage());

        return (timepattern != null && !(TimePatterns.NONE.equals(timepattern)))
                ? timepattern.getFormat()
                : defaultTimePattern.getFormat();
    }

    /**
     * Joins the country-based date pattern and the language-based time pattern with a space, so
     * the two halves come from different indexes: Locale.CANADA ("CA", "en") yields "yyyy-MM-dd
     * hh:mma".
     */
    private static String getDateTimePattern(Locale locale) {

        final DatePatterns pattern = PATTERNS.get(locale.getCountry());
        final TimePatterns timepattern = LANG_TIME_PATTERNS
                .get(locale.getLanguage());

        return ((pattern != null && !(DatePatterns.NONE.equals(pattern)))
                ? pattern.getFormat()
                : defaultDatePattern.getFormat())
                        .concat(" ".concat(timepattern != null
                                ? timepattern.getFormat()
                                : defaultTimePattern.getFormat()));

    }

}
