package com.prividex.fxcomponents.radiocalendar;

import java.util.List;

import javafx.beans.property.BooleanProperty;

/**
 * The hour picker contract plus direct access to the hour checkbox properties.
 */
public interface RadioCalendarHours extends IHourPicker {

    public List<BooleanProperty> getHoursCheckboxPropertyList();
}
