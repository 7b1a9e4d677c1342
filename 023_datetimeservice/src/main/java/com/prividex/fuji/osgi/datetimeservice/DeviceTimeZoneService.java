package com.prividex.fuji.osgi.datetimeservice;

public interface DeviceTimeZoneService {

	/**
	 * Service rankings; a device-specific time zone service outranks the device default, which
	 * outranks the default service.
	 */
	int RANKING_DEFAULT = 100;
	int RANKING_DEVICE_DEFAULT = 1000;
	int RANKING_DEVICE = 10000;

	TimeZoneType getTimeZoneType();
	
	int getTimeZoneResolution();

	/**
	 * 
	 * @return the time zone offset in milliseconds
	 */
	int getTimeZoneOffset();
	
	/**
	 * @param offset offset in milliseconds to set 
	 * @return the resulting offset
	 */
	int setTimeZoneOffset(int offset);
	
	public enum TimeZoneType {
		
		NONE,
		
		OFFSET;
		

	}

}
