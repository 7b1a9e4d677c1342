/*
 * Exposes a part-of-month selection as one observable number property.
 */
package com.prividex.fxcomponents.radiocalendar;

import javafx.beans.property.Property;

public interface IPartOfMonthPicker {
    
    public Property<Number> getPartOfMonthProperty();
}
