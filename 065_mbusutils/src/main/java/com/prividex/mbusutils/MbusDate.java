/*
 * A java.util.Date holding a day as epoch milliseconds. Its static block tries to load a
 * DateHelpper by reflection when java.time is present. Parsing, formatting and now() go to that
 * helper if it loaded, otherwise to the yyyy-MM-dd formatter below. Equality and hashing use
 * toString, so two instances match whenever their text matches, even if their milliseconds differ.
 */
package com.prividex.mbusutils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@SuppressWarnings("deprecation")
public final class MbusDate extends Date {

    public static final String DEFAULT_YEAR = "2000";
    private static final long serialVersionUID = -8280189080855483385L;
    private static final SimpleDateFormat FORMATTER_JDK7 = new SimpleDateFormat("yyyy-MM-dd");
    private static DateHelpper dateHelpper = null;

    static {
        if (isPresent("java.time.LocalDateTime")) {
            try {
                // If the class is absent or cannot be instantiated, dateHelpper stays null and
                // every method takes its _java7 path.
                dateHelpper = (DateHelpper) Class.forName("com.prividex.mbusutils.localdatetime.DateHelpperImpl").newInstance();
            } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
                // do nothing
            }
        }
    }

    public MbusDate(long milliseconds) {
        super(milliseconds);

    }

    public MbusDate(Date date) {
        this(date.getTime());
    }

    public MbusDate(MbusDate date) {
        this(date.getTime());
    }


    public MbusDate(String date) {
        this(parseImpl(date));
    }

    private static long parseImpl(String date) {
        if (dateHelpper != null) {
            return dateHelpper.parseImpl_java8(date);
        }
        return parseImpl_java7(date);
    }

    private static long parseImpl_java7(String date) {
        try {
            return FORMATTER_JDK7.parse(date).getTime();
        } catch (ParseException e) {
            // A day without a year is retried with the default year, so "03-15" fails once and
            // then parses as "2000-03-15".
            date = DEFAULT_YEAR + "-" + date;
            try {
                return FORMATTER_JDK7.parse(date).getTime();
            } catch (ParseException e1) {
                throw new RuntimeException(e1);
            }
        }
    }

    /**
     * Catching Throwable makes linkage errors count as absent too.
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
        if (obj instanceof MbusDate) {
            MbusDate that = (MbusDate) obj;
            // Comparing formatted text means the time of day is ignored on the yyyy-MM-dd path.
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
        if (dateHelpper != null) {
            return dateHelpper.toString(this);
        }
        return toString_java7();
    }

    private String toString_java7() {
        return FORMATTER_JDK7.format(this);
    }

    public static MbusDate now() {
        if (dateHelpper != null) {
            return dateHelpper.now();
        }
        return now_java7();
    }

    private static MbusDate now_java7() {
        GregorianCalendar gc = new GregorianCalendar();
        TimeZone tz = gc.getTimeZone();
        Date now = new Date();
        // When the default zone is in daylight time, one hour is subtracted, so the result lies an
        // hour before the current instant.
        if (tz.inDaylightTime(now)) {
            now.setHours(now.getHours() - 1);
        }
        return new MbusDate(now.getTime());
    }
}
