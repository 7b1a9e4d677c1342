/*
 * Exposes a month selection as a single observable number property.
 */
package com.prividex.fxcomponents.radiocalendar;

import javafx.beans.property.Property;

public interface IMonthPicker {
    public Property<Number> getMonthProperty();
}
