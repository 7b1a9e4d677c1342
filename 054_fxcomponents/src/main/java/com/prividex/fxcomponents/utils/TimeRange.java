/*
 * Presents a start and end LocalTime as an observable display string such as 08:00 - 17:30. The
 * setters store a time, copy it to the other end if that end is still null, and rebuild the
 * string. Every listener registered here is attached to that string, not to the time properties.
 * parse reads the same text form back through the setters.
 */
package com.prividex.fxcomponents.utils;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeRange implements ObservableValue<String> {

    private static final Logger LOG = LoggerFactory.getLogger(TimeRange.class);
    private static final DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern(getDateFormatPattern());
    public static final String TimeSeparator = "-";


    /**
     * Holds the text that getValue, toString and all listeners use; it is empty whenever start is
     * null.
     */
    private Property<String> selectionString = new SimpleStringProperty("");

    public TimeRange (LocalTime time) {
        setStartTime(time);
    }

    public TimeRange (LocalTime begin,LocalTime end) {
        setStartTime(begin);
        setEndTime(end);
    }

    /**
     * Field initializers run before any constructor body, so this property exists when the
     * constructors call setStartTime, although it is declared below them.
     */
    private SimpleObjectProperty<LocalTime> iniProp = new SimpleObjectProperty<LocalTime>(null);

    /**
     * Setting through the returned property skips the copy and the string rebuild done by
     * setStartTime.
     */
    public ObjectProperty<LocalTime> startTimeProperty() {
        return iniProp;
    }

    public final LocalTime getStartTime() {
        return startTimeProperty().get();
    }

    /**
     * Setting one end to a non-null time while the other is null copies the value over; the mutual calls end because
     * the other end is then non-null.
     */
    public final void setStartTime(LocalTime time) {
        startTimeProperty().set(time);
     
        if (getEndTime() == null && time != null) {
            setEndTime(time);
        } else {
            updateSelectionString();
        }
    }

    private SimpleObjectProperty<LocalTime> endProp = new SimpleObjectProperty<LocalTime>(null);

    public ObjectProperty<LocalTime> endTimeProperty() {
        return endProp;
    }

    public final LocalTime getEndTime() {
        return endTimeProperty().get();
    }

    public final void setEndTime(LocalTime time) {
        endTimeProperty().set(time);
        if (getStartTime() == null && time != null) {
            // Copy a non-null time over to the unset start.
            setStartTime(time);
        } else {
            updateSelectionString();
        }
    }

    @Override
    public String toString() {
        return getValue();
    }

    /**
     * A separator splits the text, so 08:00 - 17:30 becomes two trimmed tokens. Any failure is
     * ignored, but an end already set stays: 08:00 - ... sets start to 08:00 and leaves end as it
     * was, or copied from start if it was null.
     */
    public void parse(String string) {
        try {
            if(string.contains(TimeSeparator)){
                String[] tokens = string.split(TimeSeparator);
                setStartTime(LocalTime.parse(tokens[0].trim()));
                setEndTime(LocalTime.parse(tokens[1].trim()));
            }else{
                // Without a separator both ends get the same time, which displays as a single
                // time.
                setStartTime(LocalTime.parse(string));
                setEndTime(getStartTime());
            }
        } catch (Exception e) {
            return;
        }
    }

    public static String getDateFormatPattern() {
        return "HH:mm";
    }

    private void updateSelectionString() {
        if (getStartTime() == null) {
            LOG.debug("Set selection string to empty");
            selectionString.setValue("");
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(timeFormatter.format(getStartTime()));

            if (getEndTime() == null) {
                // Reached when setEndTime(null) follows a set start.
                sb.append(" - ...");
            }

            // Equal ends print once, so 08:00 to 08:00 shows 08:00.
            if (getEndTime() != null && getStartTime().compareTo(getEndTime())!=0) {
                sb.append(" - ");
                sb.append(timeFormatter.format(getEndTime()));
            }
            LOG.debug("Set selection string to : " + sb.toString());
            selectionString.setValue(sb.toString());
        }
    }

   
    @Override
    public void addListener(InvalidationListener listener) {
        selectionString.addListener(listener);
    }

    @Override
    public void removeListener(InvalidationListener listener) {
        selectionString.removeListener(listener);

    }

    @Override
    public void addListener(ChangeListener<? super String> pListener) {
        LOG.debug("Add listener " + pListener + " for range " + this);
        selectionString.addListener(pListener);

    }

    @Override
    public void removeListener(ChangeListener<? super String> pListener) {
        selectionString.removeListener(pListener);

    }

    @Override
    public String getValue() {
        return selectionString.getValue();
    }
}
