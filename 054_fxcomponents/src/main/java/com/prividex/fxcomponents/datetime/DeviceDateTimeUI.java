/*
 * Display side of the date/time panel, paired with a controller through setController. The
 * controller pushes label texts, the device time offset, a formatter and time-zone settings into
 * it, and reads back the chosen zone and the set-date-and-time flag as JavaFX properties.
 */
package com.prividex.fxcomponents.datetime;

import java.time.Duration;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import javafx.beans.property.Property;
import javafx.util.StringConverter;

public interface DeviceDateTimeUI<T extends DeviceDateTimeController> {
	public void setController(T controller);
	
	
	public void setTimeZoneLabel(String key);
	public void setPCDateAndTimeLabel(String key);
	public void setDeviceDateAndTimeLabel(String key);
	public void setSetDateAndTimeLabel(String key);
	public void setDeviceDateTimeTooltip(String deviceOffset);
	public Property<ZoneId> getTimeZoneValueProperty();
	public void setDeviceTimeDifference(Duration readBackDateOffset);
	public void setDateTimeFormatter(DateTimeFormatter dateTimeFormatter);
	public void setTimeZoneItems(ZoneId[] timeZoneItems);
	public void setTimeZoneConverter(StringConverter<ZoneId> timeZoneConverter);
	public Property<Boolean> getSetDateTimeProperty();
	/**
	 * Does nothing by default, so an implementation with no place to show a sync warning can leave
	 * it out.
	 */
	public default void setSynchWarning(String message) {
		
	}
}
