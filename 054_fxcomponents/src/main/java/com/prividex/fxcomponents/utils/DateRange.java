/*
 * Holds a start date and an end date and presents them as an observable display string, such as
 * 05/12 - 10/01 for a dd/MM pattern. The day-and-month formatter comes from the default locale's
 * short date pattern with the year removed. Setting the end date, directly or through parse,
 * rebuilds the string and notifies listeners added through the ObservableValue methods. Setting
 * only the start date does not rebuild it, so the start must be set before the end. parse reads
 * the same text back and fills in ReferenceYear.
 */
package com.prividex.fxcomponents.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.util.Locale;

import javafx.beans.InvalidationListener;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Range of dates
 */
public class DateRange implements ObservableValue<String> {

    /**
     * Year used when parsing text that has no year, and the year of the default one-day range.
     */
    public static final int ReferenceYear = 2018;
    /**
     * The separator also appears inside locale patterns such as dd-MM; a string that parses as a
     * single date is therefore not split into tokens.
     */
    public static final String DateSeparator = "-";
    /**
     * The pattern is read once, when the class loads, from the default locale at that moment;
     * later changes to the locale do not affect this formatter.
     */
    public static final DateTimeFormatter DayAndMonth = new DateTimeFormatterBuilder()
            .appendPattern(getDateFormatPattern())
            .parseDefaulting(ChronoField.YEAR_OF_ERA, ReferenceYear)
            .toFormatter();

    private LocalDate ini;
    private LocalDate end;
    /**
     * Stays empty until setEndDate runs, even though the constructor sets both dates.
     */
    private Property<String> selectionString = new SimpleStringProperty("");

    public DateRange()
    {
        ini = LocalDate.of(ReferenceYear,1,1);
        end = ini;
    }

    public void setIniDate(LocalDate date)
    {
        // Does not rebuild the display string; only setEndDate does.
        ini = date;
    }

    public LocalDate getIniDate()
    {
        return ini;
    }

    public void setEndDate(LocalDate date)
    {
        end = date;
        updateSelectionString();
    }

    public LocalDate getEndDate()
    {
        return end;
    }

    /**
     * A null start gives an empty string and a null end gives, for example, 05/12 - ... . Equal
     * dates give one date, and otherwise both dates are joined with " - ". Years never appear in
     * the text.
     */
    private void updateSelectionString()
    {
        if(ini == null)
        {
            selectionString.setValue("");
        }
        else
        {
            StringBuilder sb = new StringBuilder();
            sb.append(ini.format(DayAndMonth));
            if(end == null)
            {
                sb.append(" - ...");
            }
            if(end != null && ini.compareTo(end) != 0) {
                sb.append(" - ");
                sb.append(end.format(DayAndMonth));
            }

            selectionString.setValue(sb.toString());
        }
    }

    @Override
    public String toString(){
        return getValue();
    }

    /**
     * Any exception clears both dates, which empties the display string. This includes null input,
     * an unparsable token or a missing second token.
     */
    public void parse(String string)
    {
        try {
            // With a dd/MM pattern, the text 05/12 - 10/01 is not a single date, so it splits into
            // 05/12 and 10/01 around the dash. Only the first two tokens are used.
            if (string.contains(DateSeparator) && !isSingleDate(string)) {
                String[] tokens = string.split(DateSeparator);
                LocalDate ini = LocalDate.parse(tokens[0].trim(), DayAndMonth);
                LocalDate end = LocalDate.parse(tokens[1].trim(), DayAndMonth);
                // a range crossing the year boundary starts in the previous year
                if (ini.getMonthValue() > end.getMonthValue()) {
                    ini = ini.minusYears(1);
                }
                setIniDate(ini);
                setEndDate(end);
            } else {
                // A lone date becomes both the start and the end, in ReferenceYear.
                setIniDate(LocalDate.parse(string, DayAndMonth));
                setEndDate(getIniDate());
            }

        }
        catch (Exception e)
        {
            setIniDate(null);
            setEndDate(null);
        }
    }

    private static boolean isSingleDate(String string)
    {
        try {
            LocalDate.parse(string, DayAndMonth);
            return true;
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    /**
     * @see java.util.GregorianCalendar
     * @see java.text.SimpleDateFormat
     * @return DateFormat without YEARS
     */
    private static SimpleDateFormat getShortDateFormatWithoutYears()
    {
        Locale currentLocale = Locale.getDefault();
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, currentLocale);

        //This will remove all the separators that aren't surrounded by y's
        //i.e. if the format was MM/dd/yyyy, the separator is /
        //In this example, this will remove the first and last instances of the /

        String patternWihoutYear = sdf.toPattern()
                .replaceAll("y+","")
                .replaceAll("^[\\-_,.\\\\\\/]*", "")
                .replaceAll("[\\-_,\\\\\\/]*$", "");

        // Examples: M/d/yy becomes M/d/ and then M/d, and yy.MM.dd becomes .MM.dd and then MM.dd.
        // The trailing character set has no dot, so dd.MM.yy ends as dd.MM. with its final dot
        // kept.
        sdf.applyPattern(patternWihoutYear);
        return sdf;
    }

    public static String getDateFormatPattern()
    {
        // Rebuilt on every call from the current default locale, unlike the DayAndMonth constant.
        return getShortDateFormatWithoutYears().toPattern();
    }

    @Override
    public void addListener(InvalidationListener listener) {
        // All listener methods attach to the internal string property, so listeners hear about
        // changes made by setEndDate and parse, never by setIniDate alone.
        selectionString.addListener(listener);
    }

    @Override
    public void removeListener(InvalidationListener listener) {
        selectionString.removeListener(listener);
    }

    @Override
    public void addListener(ChangeListener<? super String> listener) {
        selectionString.addListener(listener);
    }

    @Override
    public void removeListener(ChangeListener<? super String> listener) {
        selectionString.removeListener(listener);
    }

    @Override
    public String getValue() {
        // Same text as toString; it is empty until an end date has been set.
        return selectionString.getValue();
    }
}
