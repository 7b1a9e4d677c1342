/*
 * Receives the hours, days and months modules of a radio calendar view, each typed by its own
 * parameter, and provides a string key.
 */
package com.prividex.fxcomponents.radiocalendar;

/**
 * @param <H> Hours-Module-Type
 * @param <D> Days-Module-Type
 * @param <M> Months-Module-Type
 */
public interface RadioCalendarUIController<H extends RadioCalendarHours, D extends RadioCalendarDays, M extends RadioCalendarMonths> {

    public void setRadioCalendarHours(H radioCalendarHours);

    public void setRadioCalendarDays(D radioCalendarDays);

    public void setRadioCalendarMonths(M radioCalendarMonths);

    public String getRadioActivityCalendarMbusKey();
}
