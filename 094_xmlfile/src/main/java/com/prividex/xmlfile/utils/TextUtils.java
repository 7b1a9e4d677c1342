/*
 * Static helpers: a null-or-empty check, plus date formatting and parsing built on
 * CustomDateTimeFormatter. Parsing falls back through fixed patterns until one of them matches.
 */
package com.prividex.xmlfile.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TextUtils {

    /**
     * Returns true if the string is null or 0-length.
     *
     * @param str
     *            the string to be examined
     * @return true if str is null or zero length
     */
    public static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        throw new RuntimeException("Stub!");
    }

    /**
     * Builds a fresh formatter with its default pattern on every call; being static synchronized,
     * calls serialize on the TextUtils class lock.
     */
    public static synchronized String dateFormat(Date date) {
        DateFormat format =  new CustomDateTimeFormatter();
        return format.format(date);
    }

    /**
     * Returns the first successful result of up to four attempts: the formatter's default pattern,
     * then a pattern with a zone offset, then local patterns with and without seconds. It returns
     * null when none match. For example, text with minutes but no seconds or zone that reaches the
     * third attempt fails it and is taken by the last.
     */
    public static synchronized Date dateParse(String value) {

        DateFormat format = new CustomDateTimeFormatter();
        Date date = null;
        try {
            date = format.parse(value);

        } catch (ParseException e) {

            try {
                format = new CustomDateTimeFormatter("yyyy-MM-dd'T'HH:mm:ssZ");
                date = format.parse(value);
            } catch (ParseException e2) {
                // The null check runs only on this path, after two parse attempts have already
                // been made with the value.
                if (value == null) { return null; }
                try {
                    // These patterns carry no offset, so SimpleDateFormat interprets the text in
                    // the JVM default time zone.
                    format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    date = format.parse(value);
                } catch (ParseException e3) {
                    try {
                        format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                        date = format.parse(value);
                    } catch (ParseException e4) {
                        date = null;
                    }
                }
            }

        }

        return date;

    }
}
