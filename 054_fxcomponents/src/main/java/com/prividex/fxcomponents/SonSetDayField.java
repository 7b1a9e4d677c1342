/*
 * Text field for a day and month whose value is a Date, empty at start. setPattern builds a
 * formatter from the pattern, and setFormatter wraps that formatter in a converter. The converter
 * prints the date in the system zone and parses text back, falling back to MbusDate for day-month
 * text written with a dash, dot or slash. When the converter is replaced, the current value is set
 * again through the new one.
 */
package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.LocalizedFormatters;
import com.prividex.mbusutils.MbusDate;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.util.Date;

import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SonSetDayField extends QuantifiedFieldBaseComponent<Date> {
  
  protected static final Logger LOG = LoggerFactory.getLogger(SonSetDayField.class);
  
  private static final String DEFAULT_PATTERN = "dd.MM";

  private Date lastFormattedDate;

  private String pattern;
  
  public SonSetDayField() {
    super(new DatePropertyWithUnit(null));
    this.setPattern(DEFAULT_PATTERN);
    this.setPromptText(DEFAULT_PATTERN);
  }
  
  /**
   * This initializer runs before the constructor body, so the setPattern call there replaces this
   * default.
   */
  private DateTimeFormatter formatter = LocalizedFormatters.getDateFormatter();

  /**
   * The value is read before the converter changes and written back after, so it goes through the
   * new converter.
   */
  public void setFormatter(DateTimeFormatter dtformatter) {
    formatter = dtformatter;
    StringConverter<Date> converter = this.getSetDayConverter(formatter);
    Date current = this.getValue();
    this.setConverter(converter);
    this.setValue(current);
  }

  protected StringConverter<Date> getSetDayConverter(DateTimeFormatter f) {

    return new StringConverter<Date>() {
      @Override
      public String toString(Date value) {
        // A null date is shown as "-", and fromString turns that text back into null.
        if (value == null) {
          return "-";
        }
        lastFormattedDate = value;
        return f.format(ZonedDateTime.ofInstant(value.toInstant(), ZoneId.systemDefault()));
      }

      @Override
      public Date fromString(String string) {

        try {
          // Instant.from needs a full date-time with a zone, and the formatter built by setPattern
          // supplies both. For example, "05.03" with dd.MM becomes 5 March of the current year at
          // midnight in the system zone.
          return new Date(Instant.from(formatter.parse(string)).toEpochMilli());
        } catch (DateTimeParseException e1) {
          LOG.warn("current formatter not able to parse {}, fall back to mbus", string);
          // Each fallback turns the separator into a dash before MbusDate gets the text, so "5/3"
          // becomes "5-3". matches needs the whole trimmed text to fit, so "5/3/24" fits none of
          // the three forms.
          if (string.trim().matches("^[0-9]{1,2}-[0-9]{1,2}")) {
            return new MbusDate(string);
          } else if (string.trim().matches("^[0-9]{1,2}\\.[0-9]{1,2}")) {
            return new MbusDate(string.replaceAll("\\.", "-"));
          } else if (string.trim().matches("^[0-9]{1,2}/[0-9]{1,2}")) {
            return new MbusDate(string.replaceAll("/", "-"));
          } else if (!string.trim().isEmpty() && !string.matches("^-$")) {
            LOG.warn("Date not parsed {}", string);
            return null;
          }
        }
        return null;
      }
    };
  }

  public void setPromptText(String p) {
    this.tfOutput.setPromptText(p);
  }

  public void setPattern(String pattern) {
    this.pattern = pattern;
    DateTimeFormatterBuilder builder = new DateTimeFormatterBuilder();
    builder.appendPattern(pattern);
    // Missing time fields default to zero and the year to the current one, so a day and month alone
    // can still be turned into an Instant in the system zone.
    builder.parseDefaulting(ChronoField.HOUR_OF_DAY, 0L);
    builder.parseDefaulting(ChronoField.MINUTE_OF_DAY, 0L);
    // The year is fixed when setPattern runs, not at each parse.
    builder.parseDefaulting(ChronoField.YEAR, ZonedDateTime.now().getYear());
    // This local variable shadows the field, and setFormatter stores it there. The zone lets a
    // parsed day and month resolve to an Instant.
    DateTimeFormatter formatter = builder.toFormatter().withZone(ZoneId.systemDefault());
    setFormatter(formatter);
  }

  @Override
  void updateSource(String value) {
    // Uses the installed converter. When none is set yet, it builds one from the current formatter
    // or from the localized default.
    StringConverter<Date> c = converter;
    if (c == null) {
      DateTimeFormatter f = this.formatter == null ? LocalizedFormatters.getDateFormatter() : this.formatter;
      c = getSetDayConverter(f);
    }
    updateSource(c.fromString(value));
  }

}
