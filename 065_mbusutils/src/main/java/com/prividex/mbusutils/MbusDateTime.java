/*
 * A java.util.Date holding a date and time to the minute as epoch milliseconds. A DateTimeHelpper,
 * loaded by reflection when java.time is present, handles parsing, formatting and now(); otherwise
 * the yyyy-MM-dd'T'HH:mm formatter is used. Equality and hashing compare toString output, so on
 * the formatter path two instances differing only in seconds are equal.
 */
package com.prividex.mbusutils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@SuppressWarnings("deprecation")
public final class MbusDateTime extends Date {

    private static final long serialVersionUID = -8216974242406378471L;
    /**
     * Minute precision: formatting drops seconds and milliseconds, and parsing needs the literal T
     * between date and time.
     */
    private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
    private static DateTimeHelpper dateTimeHelpper = null;

    static {
        if (isPresent("java.time.LocalDateTime")) {
            try {
                // If loading fails, the field stays null and all calls fall back to the _java7
                // methods.
                dateTimeHelpper = (DateTimeHelpper) Class.forName("com.prividex.mbusutils.localdatetime.DateTimeHelpperImpl").newInstance();
            } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
                // do nothing
            }
        }
    }

    public MbusDateTime(long milliseconds) {
        super(milliseconds);

    }

    public MbusDateTime(Date date) {
        this(date.getTime());
    }

    public MbusDateTime(MbusDateTime date) {
        this(date.getTime());
    }

    public MbusDateTime(String date) {
        this(parseImpl(date));
    }

    private static long parseImpl(String date) {
        if (dateTimeHelpper != null) {
            return dateTimeHelpper.parseImpl_java8(date);
        }
        return parseImpl_java7(date);
    }

    private static long parseImpl_java7(String date) {
        try {
            return FORMATTER.parse(date).getTime();
        } catch (ParseException e) {
            // Unlike MbusDate there is no default-year retry; any text that does not parse ends in
            // a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Catching Throwable also treats linkage errors as the class being absent.
     */
    private static boolean isPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable ex) {
            // Class or one of its dependencies is not present...
            return false;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MbusDateTime) {
            MbusDateTime that = (MbusDateTime) obj;
            return this.toString().equals(that.toString());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }

    @Override
    public String toString() {
        if (dateTimeHelpper != null) {
            return dateTimeHelpper.toString(this);
        }
        return toString_java7();
    }

    private String toString_java7() {
        return FORMATTER.format(this);
    }

    public static MbusDateTime now() {
        if (dateTimeHelpper != null) {
            return dateTimeHelpper.now();
        }
        return now_java7();
    }

    @SuppressWarnings("deprecation")
    private static MbusDateTime now_java7() {
        GregorianCalendar gc = new GregorianCalendar();
        TimeZone tz = gc.getTimeZone();
        Date now = new Date();
        // In daylight time one hour is subtracted, giving an instant an hour earlier than the
        // clock.
        if (tz.inDaylightTime(now)) {
            now.setHours(now.getHours() - 1);
        }
        return new MbusDateTime(now.getTime());
    }

    /**
     * Despite its name, this parses the supplied text instead of reading the clock; without a
     * helper it behaves like the String constructor.
     */
    public static MbusDateTime now(String now) {
        if (dateTimeHelpper != null) {
            return dateTimeHelpper.now(now);
        }
        return now_java7(now);
    }

    @SuppressWarnings("deprecation")
    private static MbusDateTime now_java7(String now) {
        return new MbusDateTime(now);
    }

}
