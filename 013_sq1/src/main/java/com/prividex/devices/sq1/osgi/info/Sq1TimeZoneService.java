/*
 * Keeps the meter's time zone as a count of 15-minute steps in timeZoneProperty, two-way bound to
 * a ZoneId property, and exposes both through FxTimeZoneService. On activation setInitialValues
 * estimates the step count from the device DateAndTime record compared with the PC clock, rounded
 * to whole hours, or falls back to the PC's current offset. bindProperties then links the two
 * properties and, if no estimate was made yet, lets a listener on the bound device date make it
 * once when a value matching the record arrives. setTimeZoneOffset rounds milliseconds to steps
 * and clamps them to the signed-byte range.
 */
package com.prividex.devices.sq1.osgi.info;

import com.prividex.devices.sq1.osgi.mbusdata.SQ1DataConnection;
import com.prividex.fuji.osgi.datetimeservice.DeviceTimeZoneService;
import com.prividex.fuji.osgi.datetimeservice.FxTimeZoneService;
import com.prividex.fxcomponents.QuantifiedDate;
import com.prividex.fxcomponents.bindings.SonBidirectionalBinding;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbusutils.MbusDateTime;
import com.prividex.tasks.sq1.SQ1EncoderConstants;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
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

@ServiceRanking(DeviceTimeZoneService.RANKING_DEVICE_DEFAULT)
@Component(immediate=true)
public class Sq1TimeZoneService implements FxTimeZoneService, SQ1EncoderConstants {

	/**
	 * Hour differences are multiplied by this to give 15-minute steps.
	 */
	private static final int NATIVE_STEPS_IN_HOUR = 4;
	protected static final Logger LOG = LoggerFactory.getLogger(Sq1TimeZoneService.class);
	
	protected final static int MSEC_IN_15MIN = 15 * 60 * 1000; 
	/**
	 * Step limits of a signed byte: -128..127 steps, i.e. -32 h to +31 h 45 min.
	 */
	protected static final int MIN_OFFSET_STEPS = -128;
	protected static final int MAX_OFFSET_STEPS = +127;
	protected IntegerProperty timeZoneProperty = new SimpleIntegerProperty(0);
	
	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	protected SQ1DataConnection dataConn;

	private Property<ZoneId> zoneIdProperty = new SimpleObjectProperty<>(ZoneId.systemDefault());
	private QuantifiedDate deviceDateTimeString = new QuantifiedDate();
	/**
	 * Set once an estimate from device time has been stored, so later date readings no longer
	 * overwrite the step count.
	 */
	private boolean timeZoneInitialized = false;
	
	@Activate
	public void activate(ComponentContext context) {
		LOG.debug("Activate ");
		// The step count is set before the properties are bound and listeners attached.
		setInitialValues();
		bindProperties();
	}

	@Deactivate
	public void deactivate(ComponentContext context) {
	}

	void bindProperties() {
		LOG.debug("Binding {} and {}", timeZoneProperty, zoneIdProperty);
		new SonBidirectionalBinding<Number, ZoneId>(timeZoneProperty, zoneIdProperty) {
			// Seconds per 15-minute step; convert turns 8 steps into 7200 s, i.e. +02:00, and
			// ZoneOffset rejects results beyond ±18 h (more than 72 steps) with DateTimeException.
			private final float factor = 900.0F;

			@Override
			protected ZoneId convert(Number value) {
				ZoneOffset ret = ZoneOffset.ofTotalSeconds((int) (value.intValue() * factor));
				LOG.debug("Convert {} to {}", value, ret);
				return ret;
			}

			@Override
			protected Number inverseConvert(ZoneId value) {
				// Uses the zone's offset at the current instant, DST included, e.g. +05:30 gives
				// 19800 / 900 = 22 steps.
				int ret = Math.round(getOffset(value) / factor);//in 15mins
				LOG.debug("Convert {} to {}", value, ret);
				return ret;
			}
		};
		timeZoneProperty.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				LOG.debug("New tz step count is {}", newValue);
			}
		});
		zoneIdProperty.addListener(new ChangeListener<ZoneId>() {
			@Override
			public void changed(ObservableValue<? extends ZoneId> observable, ZoneId oldValue, ZoneId newValue) {
				LOG.debug("New ZoneId is {}", newValue);
			}
		});
		try {
			// If binding fails it is only logged, leaving the value set by setInitialValues in
			// place.
			dataConn.bindDateTimeProperty(deviceDateTimeString, this, Arrays.asList("DateAndTime-0-0-0-0"));
		} catch (IllegalAccessException e) {
			LOG.error("Failed to bind date", e);
		}
		deviceDateTimeString.addListener(new ChangeListener<Date>() {
			@Override
			public void changed(ObservableValue<? extends Date> observable, Date oldValue, Date newValue) {
				if(!timeZoneInitialized && newValue != null) {
					IMbusRecord timeRec = dataConn.getConnectionRecord("DateAndTime-0-0-0-0");
					// A date differing from the record's current value is treated as stale and
					// skipped until the record catches up.
					if(timeRec == null || !newValue.equals(timeRec.getValueAsDateTime())) {
						//still old value
						return;
					}
					MbusDateTime deviceTime  = timeRec.getValueAsDateTime();
					LOG.debug("device time instant is {}", deviceTime.toInstant());
					//compare device time with PC time
					LocalDateTime pcTime = getPcTimeWithoutDST();
					
					// PC local standard time minus the raw offset gives UTC wall time, and the
					// device instant is shown at the PC raw offset; e.g. PC at UTC+1 at 11:00
					// local gives 10:00, a device instant of 10:00Z gives 11:00, so 1 h becomes 4
					// steps.
					int timeZone = getHoursDifference(pcTime.minusSeconds(TimeZone.getDefault().getRawOffset() / 1000), 
							LocalDateTime.from(deviceTime.toInstant().atOffset(ZoneOffset.ofTotalSeconds(TimeZone.getDefault().getRawOffset() / 1000)))) * NATIVE_STEPS_IN_HOUR;
					LOG.info("Set config to " + timeZone);
					timeZoneProperty.set(timeZone);
					timeZoneInitialized = true;
				}
				
			}
		});
	}
	
	/**
	 * Offset in seconds at this moment, so it includes DST when active.
	 */
	int getOffset(ZoneId zone) {
		return (int) TimeUnit.MILLISECONDS.toSeconds(
				TimeZone.getTimeZone(zone).getOffset(System.currentTimeMillis()));
	}
	
	void setInitialValues() {
		IMbusRecord timeRec = dataConn.getRecord("DateAndTime-0-0-0-0");
		// A string longer than 10 characters is taken as holding a full date and time; a missing
		// or shorter record falls back to the PC zone.
		if(timeRec != null && timeRec.getValueAsString().length() > 10) {
			//has valid data
			MbusDateTime deviceTime  = timeRec.getValueAsDateTime();
			LOG.debug("device time instant is {}", deviceTime.toInstant());
			//compare device time with PC time
			LocalDateTime pcTime = getPcTimeWithoutDST();
			
			int timeZone = getHoursDifference(pcTime.minusSeconds(TimeZone.getDefault().getRawOffset() / 1000), 
					LocalDateTime.from(deviceTime.toInstant().atOffset(ZoneOffset.ofTotalSeconds(TimeZone.getDefault().getRawOffset() / 1000)))) * NATIVE_STEPS_IN_HOUR;
			LOG.info("Set config to " + timeZone);
			timeZoneProperty.set(timeZone);
			timeZoneInitialized = true;
		}else {
			LOG.debug("Using pc time zone");
			// PC offset rounded to whole hours, e.g. +05:30 gives 5.5, rounds to 6, stored as 24
			// steps.
			timeZoneProperty.set((int) Math.round((float)getOffset(ZoneId.systemDefault())/3600.0) * NATIVE_STEPS_IN_HOUR);
		}
	}
	
	public static LocalDateTime getPcTimeWithoutDST() {
		return getTimeWithoutDST(new Date(), ZoneId.systemDefault());
	}
	
	public static LocalDateTime getTimeWithoutDST(Date dateWithTz, ZoneId zid) {
		// The DST check and savings come from the default time zone even when zid is another zone.
		return LocalDateTime.ofInstant(dateWithTz.toInstant(), zid).minusSeconds(TimeZone.getDefault().inDaylightTime(dateWithTz)? TimeZone.getDefault().getDSTSavings() / 1000 : 0);
	}

	public static int getHoursDifference(LocalDateTime pcTime, LocalDateTime deviceTime) {
		LOG.debug("pc time is {}, device time is {}", pcTime, deviceTime);
		Duration diff = Duration.between(pcTime, deviceTime);

		// Adding 30 minutes rounds the absolute difference to the nearest hour, and the modulo
		// folds it into one day, e.g. 25 h 10 min becomes 1.
		long hours = diff.abs().plusMinutes(30).get(ChronoUnit.SECONDS) % (24*60*60) / (60*60);

		int multiplier = diff.isNegative() ? -1 : 1;
		// Differences over 12 h count the other way round the clock, e.g. +20 h gives -4.
		if(hours > 12) {
			hours = 24 - hours;
			multiplier = -1 * multiplier;
		}
		return (int) hours * multiplier;
	}
	
	@Override
	public DeviceTimeZoneService.TimeZoneType getTimeZoneType() {
		return DeviceTimeZoneService.TimeZoneType.OFFSET;
	}

	@Override
	public int getTimeZoneOffset() {
		// Raw offset in milliseconds of the bound ZoneId, without DST.
		return TimeZone.getTimeZone(zoneIdProperty.getValue()).getRawOffset();
	}

	private int getTimeZoneOffsetInSteps() {
		return timeZoneProperty.get();
	}

	private int setTimeZoneOffsetInSteps(int offset15min) {
		timeZoneProperty.set(validateStepValue(offset15min));
		return getTimeZoneOffsetInSteps();
	}

	@Override
	public int setTimeZoneOffset(int offsetMillis) {
		// Rounds to steps, clamps and returns the stored value in ms, e.g. 50,000,000 gives 55.56,
		// then 56 steps, returning 50,400,000; 200,000,000 gives 222, clamped to 127, returning
		// 114,300,000.
		return MSEC_IN_15MIN * setTimeZoneOffsetInSteps(Math.round((float)offsetMillis / MSEC_IN_15MIN));
	}

	private int validateStepValue(int value) {
		return (value < MIN_OFFSET_STEPS? MIN_OFFSET_STEPS: (value > MAX_OFFSET_STEPS ? MAX_OFFSET_STEPS : value));
	}
	@Override
	public int getTimeZoneResolution() {
		return MSEC_IN_15MIN;
	}

	@Override
	public Property<Number> getNativeTimeZoneOffsetProperty() {
		return (Property<Number>) timeZoneProperty;
	}

	@Override
	public Property<ZoneId> getZoneIdProperty() {
		return zoneIdProperty;
	}
}
