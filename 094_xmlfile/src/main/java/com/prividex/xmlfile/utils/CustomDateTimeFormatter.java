/*
 * SimpleDateFormat fixed to Locale.ROOT, with the xsd:dateTime pattern as default; XXX writes a
 * zero offset as Z and others as +02:00.
 */
package com.prividex.xmlfile.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date format of the XML files: xsd:dateTime with a zone offset, e.g. 2019-05-14T10:15:30+02:00.
 * Digits and symbols do not depend on the user's locale.
 */
public class CustomDateTimeFormatter extends SimpleDateFormat {

    private static final long serialVersionUID = 1L;

    /** Default pattern, the form written to and first read from the XML files. */
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd'T'HH:mm:ssXXX";

    public CustomDateTimeFormatter() {
        this(DEFAULT_PATTERN);
    }

    public CustomDateTimeFormatter(String pattern) {
        // The pattern follows SimpleDateFormat syntax, so an invalid one throws
        // IllegalArgumentException here.
        super(pattern, Locale.ROOT);
    }
}
