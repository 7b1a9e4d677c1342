package com.prividex.fxcomponents.datetime;

/**
 * Selects which time zone input the date/time panel shows.
 */
public enum SonTimeZoneType {
	/**
	 * Do not display field for timezone information at all 
	 */
	NONE,
	/**
	 * Display field to set timezone specified as offset to UTC 
	 */
	SIMPLE,
	/**
	 * Display field to set timezone specified as ZoneId
	 */
	EXTENDED
	
}
