/*
 * Spinner over a time zone, shown and edited as the zone's signed HH:mm offset from UTC, starting
 * at UTC. The converter turns text into a fixed ZoneOffset and formats any zone by its current
 * offset. Each step adds or removes 15 minutes of offset. A filter accepts only a signed hour of
 * up to two digits with a quarter-hour minute. The editor's formatter shares its value with the
 * factory through a bidirectional binding. setTimeZoneItems installs a new stepping factory that
 * starts at the current value.
 */
package com.prividex.fxcomponents;

import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.TextFormatter.Change;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SonZoneOffsetSpinner extends Spinner<ZoneId> {

  private static final Logger LOG = LoggerFactory.getLogger(SonZoneOffsetSpinner.class);

  public SonZoneOffsetSpinner() {
    this(ZoneOffset.ofHours(0));
  }

  public SonZoneOffsetSpinner(ZoneOffset time) {

    setEditable(true);
    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm");

    StringConverter<ZoneId> localTimeConverter = new StringConverter<ZoneId>() {
      @Override
      public String toString(ZoneId zone) {
        LOG.debug("convert " + zone);
        // The offset is looked up twice and formatted as a time of day from its absolute value, so
        // -5400 seconds is shown as "-01:30".
        return (getOffset(zone) < 0 ? "-" : "") + (formatter.format(LocalTime.ofSecondOfDay(Math.abs(getOffset(zone)))));
      }
      @Override
      public ZoneId fromString(String string) {
        String[] tokens = string.split(":");
        int hours = getIntField(tokens, 0);
        int minutes = getIntField(tokens, 1);
        int totalSeconds = (string.startsWith("-") ? -1 : 1) * ((Math.abs(hours)*60) + minutes)*60;
        // The sign comes from the text, not from the hour, so "-0:45" gives -2700 seconds. "05:45"
        // gives 20700 seconds, which is UTC+05:45.
        return ZoneOffset.ofTotalSeconds(totalSeconds);
      }
      private int getIntField(String[] tokens, int index) {
        return tokens.length > index&&!tokens[index].isEmpty() ? Integer.parseInt(tokens[index]) : 0;
      }
    };

    UnaryOperator<Change> filter = c -> {
      String newText = c.getControlNewText();
      // Only a signed hour of up to two digits with a quarter-hour minute passes, such as "-5:45".
      // Any edit that leaves other text is rejected as a whole.
      if (newText.matches("[-]{0,1}[0-1]{0,1}[0-9]:(00|15|30|45)")) {
        return c;
      } else {
        return null;
      }
    };
    // The text formatter starts at UTC, and then takes over the factory's constructor value
    // through the bind.
    TextFormatter<ZoneId> textFormatter = new TextFormatter<ZoneId>(localTimeConverter, ZoneOffset.ofHours(0), filter);
    SpinnerValueFactory<ZoneId> valueFactory = new SpinnerValueFactory<ZoneId>() {
      {
        setConverter(localTimeConverter);
        setValue(time);
      }
      @Override public void decrement(int steps) {
        LOG.debug("decrement " + steps);
        // A step works on the zone's current offset, so one step down from +01:00 gives 3600 minus
        // 900 seconds, which is +00:45.
        setValue(ZoneOffset.ofTotalSeconds(getOffset(getValue()) - steps*60*15));
      }
      @Override public void increment(int steps) {
        LOG.debug("increment " + steps);
        setValue(ZoneOffset.ofTotalSeconds(getOffset(getValue()) + steps*60*15));
      }
    };
    setValueFactory(valueFactory);

    getEditor().setTextFormatter(textFormatter);
    textFormatter.valueProperty().bindBidirectional(valueFactory.valueProperty());
  }

  /**
   * The offset comes in milliseconds at the current instant and is converted to seconds. For a
   * region zone with daylight saving, the result therefore depends on when this is called; for a
   * ZoneOffset it is fixed.
   */
  int getOffset(ZoneId zone) {
    return (int) TimeUnit.MILLISECONDS.toSeconds(TimeZone.getTimeZone(zone).getOffset(System.currentTimeMillis()));
  }

  /**
   * Replaces the value factory with one stepping in 15 minute offsets.
   * The given values are handed to the factory but not kept.
   * @param tzValues the possible time zones
   */
  public void setTimeZoneItems(ZoneId[] tzValues) {
    // The new factory sets no converter; it starts at the spinner's current value.
    SpinnerValueFactory<ZoneId> valueFactory = new SpinnerValueFactory<ZoneId>() {
      {
        setValue(SonZoneOffsetSpinner.this.getValue());
      }
      @Override public void decrement(int steps) {
        LOG.debug("decrement " + steps);
        setValue(ZoneOffset.ofTotalSeconds(getOffset(getValue()) - steps*60*15));
      }
      public SpinnerValueFactory<ZoneId> setValues(ZoneId[] tzValues) {
        ZoneId[] values = tzValues;
        return this;
      }
      @Override public void increment(int steps) {
        LOG.debug("increment " + steps);
        setValue(ZoneOffset.ofTotalSeconds(getOffset(getValue()) + steps*60*15));
      }
    }.setValues(tzValues);
    setValueFactory(valueFactory);
  }

  public void setTimeZoneConverter(StringConverter<ZoneId> tzConverter) {
  }
}
