/*
 * Month picker that also exposes each month checkbox's selected property.
 */
package com.prividex.fxcomponents.radiocalendar;

import java.util.List;

import javafx.beans.property.BooleanProperty;

public interface RadioCalendarMonths extends IMonthPicker {

    public List<BooleanProperty> getMonthsCheckboxPropertyList();
}
