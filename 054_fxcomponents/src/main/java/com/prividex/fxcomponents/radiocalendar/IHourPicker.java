/*
 * Exposes an hour selection as a single observable number property.
 */
package com.prividex.fxcomponents.radiocalendar;

import javafx.beans.property.Property;

public interface IHourPicker {
    public Property<Number> getValueProperty();
}
