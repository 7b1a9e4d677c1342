/*
 * Fallback FxTimeZoneService registered at the lowest of the ranking constants, reporting type
 * NONE with resolution 0. It accepts only a zero offset. The offset it reports comes from the zone
 * id property rather than the device. The zone id starts as the JVM default zone. The native
 * offset property starts at 0 and, after activation, only logs its changes.
 */
package com.prividex.fuji.osgi.datetimeservice.impl;

import com.prividex.fuji.osgi.datetimeservice.DeviceTimeZoneService;
import com.prividex.fuji.osgi.datetimeservice.FxTimeZoneService;
import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;

import java.time.ZoneId;
import java.util.TimeZone;

import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.propertytypes.ServiceRanking;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate=false)
@ServiceRanking(DeviceTimeZoneService.RANKING_DEFAULT)
public class DefaultTimeZoneService implements FxTimeZoneService{

	
	protected static final Logger LOG = LoggerFactory.getLogger(DefaultTimeZoneService.class);
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private BufferedMBusDataConnection myConn;

	/**
	 * The wrapper is writable, so anyone holding this Property can change the native offset, which
	 * fires the logging listener.
	 */
	private Property<Number> tzProperty = Property.class.cast(new ReadOnlyIntegerWrapper(0));
	
	/**
	 * Captured at construction; later changes to the JVM default zone are not reflected unless
	 * this property is set.
	 */
	private Property<ZoneId> zoneIdProperty = Property.class.cast(new ReadOnlyObjectWrapper<ZoneId>(ZoneId.systemDefault()));

	@Activate
	public void activate(ComponentContext context) {

		// Attached on activation, so changes made before activation go unlogged.
		tzProperty.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(
					ObservableValue<? extends Number> observable,
					Number oldValue, Number newValue) {
				
				LOG.debug("Property changed from {} to {}", oldValue.intValue(),newValue.intValue());
				
			}
		});
		
		
	}
	

	@Deactivate
	public void deactivate(ComponentContext context) {
		
	}
	
	@Override
	public TimeZoneType getTimeZoneType()
	{
		return TimeZoneType.NONE;
	}
	
	@Override
	public int setTimeZoneOffset(int offset) {
		if (offset != 0) {
			// Type NONE has no adjustable offset, so only 0 passes, as a no-op returning 0.
			throw new IllegalStateException("Not possible to set the offset with time zone type NONE");
		}
		return 0;
	}


	@Override
	public int getTimeZoneOffset() {
		// The raw offset ignores daylight saving; for Europe/Berlin this returns 3600000
		// milliseconds even in summer.
		return TimeZone.getTimeZone(zoneIdProperty.getValue()).getRawOffset();

	}

	@Override
	public int getTimeZoneResolution() {
		return 0;
	}

	@Override
	public Property<Number> getNativeTimeZoneOffsetProperty() {
		return tzProperty;
	}

	@Override
	public Property<ZoneId> getZoneIdProperty() {
		return zoneIdProperty;
	}

	
}
