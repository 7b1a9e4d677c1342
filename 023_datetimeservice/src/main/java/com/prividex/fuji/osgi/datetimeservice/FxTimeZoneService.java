/*
 * Extends the device time zone contract with observable JavaFX properties for the zone id and
 * native offset.
 */
package com.prividex.fuji.osgi.datetimeservice;

import java.time.ZoneId;

import javafx.beans.property.Property;

public interface FxTimeZoneService extends DeviceTimeZoneService {

	Property<ZoneId> getZoneIdProperty();

	Property<Number> getNativeTimeZoneOffsetProperty();
	

	
	
}
