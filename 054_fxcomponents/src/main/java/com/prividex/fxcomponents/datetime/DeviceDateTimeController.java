/*
 * Controller side of the date/time panel: it receives the UI and supplies an admin config map,
 * while its defaults give fixed read, write and time-zone keys (writes reuse the read key) and a
 * NONE time-zone type.
 */
package com.prividex.fxcomponents.datetime;

import java.util.Map;

public interface DeviceDateTimeController<T extends DeviceDateTimeUI<?>> {
	public void setDeviceDateTimeUi(T deviceDateTimeUI);
	public default String getDeviceDatetimeMbusKey() {

		return "DateAndTime-0-0-0-0";
	}
	public default String getWriteDatetimeMbusKey() {

		return getDeviceDatetimeMbusKey();
	}
	public default String getTimezoneMbusKey() {
		return "TimeZone-0-0-0-0";
	}

	
	public Map<String,Object> getAdminConfig();
	public default SonTimeZoneType getTimezoneType(){
		return SonTimeZoneType.NONE;
	}
}
