/*
 * Exposes a weekday selection as one observable number property.
 */
package com.prividex.fxcomponents.radiocalendar;

import javafx.beans.property.Property;

public interface IWeekdayPicker {
    
    public Property<Number> getWeekdayProperty();
}
