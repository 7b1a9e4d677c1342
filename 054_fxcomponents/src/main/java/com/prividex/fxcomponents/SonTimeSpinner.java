/*
 * Builds an editable spinner over a time of day. A filter limits the editor text to digit and
 * colon input. A `TextFormatter` parses committed text with the pattern from `TimeRange`. The
 * value factory steps whole minutes. The factory's value and the formatter's value are bound both
 * ways, so arrow steps rewrite the editor text and committed text moves the spinner value.
 */
package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.TimeRange;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.function.UnaryOperator;

import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.TextFormatter.Change;
import javafx.util.StringConverter;

/**
 * Spinner over a time of day shown as HH:mm, stepping one minute per step. Typed text that is not
 * a valid time is refused and the last value is shown again.
 */
public class SonTimeSpinner extends Spinner<LocalTime> {

  public SonTimeSpinner() {
    // Current time with seconds and nanoseconds dropped, so it matches what the minute pattern can
    // show.
    this(LocalTime.now().withSecond(0).withNano(0));
  }

  public SonTimeSpinner(LocalTime time) {
    setEditable(true);
    // The filter below only lets digits and one colon through, so only a pattern of that shape can
    // be typed in full.
    DateTimeFormatter formatter = DateTimeFormatter.ofPattern(TimeRange.getDateFormatPattern());

    StringConverter<LocalTime> localTimeConverter = new StringConverter<LocalTime>() {
      @Override
      public String toString(LocalTime time) {
        // A null value shows as empty text.
        return time == null ? "" : formatter.format(time);
      }

      @Override
      public LocalTime fromString(String string) {
        // Throws DateTimeParseException for text that is not a time; the text formatter then
        // keeps the previous value.
        return LocalTime.parse(string.trim(), formatter);
      }
    };

    // Only text that can still become HH:mm while typing is accepted.
    UnaryOperator<Change> filter = c -> c.getControlNewText().matches("[0-9]{0,2}(:[0-9]{0,2})?") ? c : null;
    // The formatter starts at `time` and converts committed editor text with the converter above.
    TextFormatter<LocalTime> textFormatter = new TextFormatter<>(localTimeConverter, time, filter);
    SpinnerValueFactory<LocalTime> valueFactory = new SpinnerValueFactory<LocalTime>() {
      {
        // The spinner commits the editor text through this converter as well; text the formatter
        // refused leaves the value as it is instead of failing.
        setConverter(new StringConverter<LocalTime>() {
          @Override
          public String toString(LocalTime time) {
            return localTimeConverter.toString(time);
          }

          @Override
          public LocalTime fromString(String string) {
            try {
              return localTimeConverter.fromString(string);
            } catch (DateTimeParseException e) {
              // Unparsable text such as "12:" keeps the current value.
              return getValue();
            }
          }
        });
        // Sets the starting value inside the initializer, so the spinner shows `time` before the
        // binding below.
        setValue(time);
      }

      @Override
      public void decrement(int steps) {
        // `LocalTime` wraps at midnight: 00:00 minus one step gives 23:59.
        setValue(getValue().minusMinutes(steps));
      }

      @Override
      public void increment(int steps) {
        // 23:59 plus two steps gives 00:01.
        setValue(getValue().plusMinutes(steps));
      }
    };
    setValueFactory(valueFactory);
    getEditor().setTextFormatter(textFormatter);
    // On binding, the factory's value takes the formatter's value; from then on, a change to
    // either one updates the other.
    valueFactory.valueProperty().bindBidirectional(textFormatter.valueProperty());
  }
}
