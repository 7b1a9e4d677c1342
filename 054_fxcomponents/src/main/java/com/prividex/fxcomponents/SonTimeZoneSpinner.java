/*
 * Spinner over a signed count of quarter hours, shown and edited as signed HH:mm text. A converter
 * maps the count to text and back. A filter keeps the editor text in hour-and-quarter form. The
 * value factory steps the count by one per step. The editor's formatter and the factory share the
 * value through a bidirectional binding, which gives the formatter the constructor's value.
 */
package com.prividex.fxcomponents;

import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.function.UnaryOperator;

import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.TextFormatter.Change;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SonTimeZoneSpinner extends Spinner<Number> {

  private static final Logger LOG = LoggerFactory.getLogger(SonTimeZoneSpinner.class);

  public SonTimeZoneSpinner() {
    this(0);
  }

  public SonTimeZoneSpinner(Number time) {
    
    setEditable(true);
    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm");
    
    StringConverter<Number> localTimeConverter = new StringConverter<Number>() {
      @Override
      public String toString(Number zone) {
        LOG.debug("convert " + zone);
        // The sign is written separately and the absolute count is formatted, so -6 becomes
        // LocalTime 01:30 and is shown as "-01:30".
        return (zone.intValue() < 0 ? "-" : "") + (formatter.format(toLocalTime(Math.abs(zone.intValue()))));
      }
      @Override
      public Number fromString(String string) {
        String[] tokens = string.split(":");
        int hours = getIntField(tokens, 0);
        int minutes = getIntField(tokens, 1);
        // The sign comes from the text, not from the hour, so "-0:30" still gives -1800 seconds,
        // which is -2 quarters. "-01:30" gives -5400 seconds, which is -6.
        int totalSeconds = (string.startsWith("-") ? -1 : 1) * ((Math.abs(hours)*60) + minutes)*60;
        return fromLocalTime(Duration.ofSeconds(totalSeconds));
      }
      private int getIntField(String[] tokens, int index) {
        return tokens.length > index&&!tokens[index].isEmpty() ? Integer.parseInt(tokens[index]) : 0;
      }
    };

    UnaryOperator<Change> filter = c -> {
      String newText = c.getControlNewText();
      // The text must be a signed hour followed by ":00", ":15", ":30" or ":45".
      if (newText.matches("[-]{0,1}[0-1]{0,1}[0-9]:(00|15|30|45)")) {
        return c;
      } else {
        return null;
      }
    };
    TextFormatter<Number> textFormatter = new TextFormatter<>(localTimeConverter, 0, filter);

    SpinnerValueFactory<Number> valueFactory = new SpinnerValueFactory<Number>() {
      {
        setConverter(localTimeConverter);
        setValue(time);
      }
      @Override public void decrement(int steps) {
        LOG.debug("decrement " + steps);
        // Each step is one quarter hour, so 4 steps move the value by one hour.
        setValue(getValue().intValue() - steps);
      }
      @Override public void increment(int steps) {
        LOG.debug("increment " + steps);
        setValue(getValue().intValue() + steps);
      }
    };
    setValueFactory(valueFactory);

    getEditor().setTextFormatter(textFormatter);
    textFormatter.valueProperty().bindBidirectional(valueFactory.valueProperty());
  }
  
  protected LocalTime toLocalTime(Integer zone) {
    // The count is split into hours and quarters, for example 6 becomes 1 hour and 30 minutes.
    return LocalTime.of(zone / 4, zone %4 * 15);
  }
  
  protected int fromLocalTime(Duration zone) {
    // The cast applies to the seconds before dividing, and integer division truncates toward zero,
    // so -5400 seconds becomes -6.
    return (int) zone.getSeconds()/60/15;
  }
}
