/*
 * Days picker that switches between part-of-month and weekday selection. It exposes both number
 * properties, the underlying checkbox selection lists, the current mode and two reset operations.
 */
package com.prividex.fxcomponents.radiocalendar;

import java.util.List;

import javafx.beans.property.BooleanProperty;

public interface RadioCalendarDays  extends IPartOfMonthPicker, IWeekdayPicker {
    
    public List<BooleanProperty> getPartOfMonthCheckboxPropertyList();
    public List<BooleanProperty> getWeekdayCheckboxPropertyList();
    
    public boolean isDaysOfMonthsMode();
    public void setDaysOfMonthsMode(boolean daysOfMonth);
    
    public void resetPartMonth();
    public void resetWeekDays();
}
