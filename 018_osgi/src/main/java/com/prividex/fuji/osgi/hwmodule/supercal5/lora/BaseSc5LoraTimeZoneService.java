/*
 * Keeps a time-zone offset in step with JavaFX properties; the offset is stored as one byte of
 * 15-minute steps inside a hex configuration string. The device record is bound to
 * moduleConfigString. A change there is copied into sb, characters 82 to 84 are decoded, and the
 * result is set on timeZoneProperty. A change of timeZoneProperty is encoded back into sb and
 * pushed into moduleConfigString, and zoneIdProperty mirrors timeZoneProperty as a fixed
 * ZoneOffset. CONFIGURATION_KEY has to be set before activate, because both the initial read and
 * the binding use it.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.lora;

import com.prividex.fuji.osgi.datetimeservice.DeviceTimeZoneService;
import com.prividex.fuji.osgi.datetimeservice.FxTimeZoneService;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fxcomponents.bindings.SonBidirectionalBinding;
import com.prividex.mbuscodec.codec.CodecB;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.tasks.api.Tuple;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Arrays;

import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.osgi.service.component.ComponentContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseSc5LoraTimeZoneService implements FxTimeZoneService {
	
	protected static final Logger LOG = LoggerFactory.getLogger(Sc5LoraTimeZoneService1.class);
	
	/**
	 * 900000 ms, the length of one offset step.
	 */
	protected static final int MSEC_IN_15MIN = 1000*60*15;
	
	/** values expressed in 15min (in steps of 15min) */
	protected static final int MIN_OFFSET_STEPS = -128;
	protected static final int MAX_OFFSET_STEPS = 127;
	
	protected IntegerProperty timeZoneProperty = new SimpleIntegerProperty();
	/**
	 * Working copy of the configuration string; both directions edit it in place.
	 */
	protected StringBuffer sb = new StringBuffer();
	protected final String CONFIGURATION_REC_NAME = "DeviceSpecificValue19";
	protected CodecB codecB = new CodecB();
	
	/** Bytes of the buffer where it is inserted the time zone configuration */
	protected final Tuple<Integer, Integer> BYTES_TIMEZONE = new Tuple<>(82, 84);
	protected StringProperty moduleConfigString = new SimpleStringProperty();
	protected String CONFIGURATION_KEY;
		
	private Supercal731DataConnection dataConn;
	private Property<ZoneId> zoneIdProperty = new SimpleObjectProperty<>();

	/**
	 * Loads the current record first and then binds, so the string set by setInitialValues is
	 * assigned before the string listener is added.
	 */
	protected void activate(ComponentContext context, Supercal731DataConnection dataConn) {
		this.dataConn = dataConn;
		setInitialValues();
		bindProperties();
		
	}

	void deactivate(ComponentContext context) {
	}
	
	/**
	 * Any parse failure, e.g. a string shorter than 84 characters, is logged and leaves
	 * timeZoneProperty unchanged. The property is set on the FX thread, directly when already
	 * there.
	 */
	private void getTimeZoneFromBuffer(StringBuffer sb) {
		try {
			final int val =
					codecB.decode(
							ByteUtils.fromHexString(
									sb.substring(BYTES_TIMEZONE.getLeft(), BYTES_TIMEZONE.getRight()))).intValue();
			Runnable r =
					new Runnable() {
						@Override
						public void run() {
							timeZoneProperty.set(val);
							LOG.info("Set timeZone to " + val);
						}
					};
			if (Platform.isFxApplicationThread()) {
				r.run();
			} else {
				Platform.runLater(r);
			}
		} catch (Exception e) {
			LOG.error("Failed to set value to timeZone");
		}
	}
	
	void bindProperties() { 
		try {
			dataConn.bindProperty(moduleConfigString, this, Arrays.asList(CONFIGURATION_KEY));
			
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		moduleConfigString.addListener(
				  new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// A null string is ignored and the previous buffer is kept.
				if (newValue == null) {
					return;
				}
				sb.setLength(0);
				sb.append(newValue);
				getTimeZoneFromBuffer(sb);
				
			}
				  });
		// Property --> StringBuffer
		timeZoneProperty.addListener(new ChangeListener<Number>() {
		    @Override public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
		     
		        // Writes the new step value into sb and pushes the whole string out. The string
		        // listener then decodes it again; the property fires only on a change, so the loop
		        // ends once the value decodes unchanged.
		        updateStringBuilder(BYTES_TIMEZONE.getLeft(), BYTES_TIMEZONE.getRight(), newValue);
		        LOG.debug("Native property changed from {} to {}", oldValue.intValue(), newValue.intValue());
		 
		    }
		});
		new SonBidirectionalBinding<Number, ZoneId>(timeZoneProperty, zoneIdProperty) {
			
			// Seconds per 15-minute step.
			private final float factor = 900F; 
			
			@Override
			protected ZoneId convert(Number value) {				
				// Example: 4 steps give 3600 s, an offset of +01:00.
				return ZoneOffset.ofTotalSeconds((int) (value.intValue() * factor));
			}
			
			@Override
			protected Number inverseConvert(ZoneId value) {
				// Uses the zone's offset at the current instant, so a zone with daylight saving
				// maps to today's offset; +05:30 is 19800 s, which gives 22 steps.
				return Math.round(value.getRules().getOffset(Instant.now()).getTotalSeconds() / factor);
			}
		};
	} 
	
	/**
	 * Calculate new values for the StringBuilder in according to a new property value.
	 * Replace portions of the string buffer of the module configs
	 * @param start first pos substring beginning in the string buffer
	 * @param end last pos substring ending in the string buffer
	 * @param value new value to replace
	 */
	private void updateStringBuilder(int start, int end, Number value) {
		// Two hex characters make one byte, so (84-82)/2 gives one byte for the time zone.
		int len = (end - start)/2;
	
		String valStr = null;
		valStr = ByteUtils.toHexString(codecB.code(value.longValue(), len));
		sb.replace(start, end, valStr.toUpperCase());
		LOG.info("Set config to " + sb.toString());
		moduleConfigString.setValue(sb.toString());
	}

	/**
	 * Uses the record cached by the connection; when there is none, nothing is set.
	 */
	void setInitialValues() {
		IMbusRecord idRec = dataConn.getRecord(CONFIGURATION_KEY);
		if (idRec != null) {
				LOG.info("Set config to "+idRec.getValueAsString());
				moduleConfigString.set(idRec.getValueAsString());
				sb.setLength(0);
				sb.append(idRec.getValueAsString());
				getTimeZoneFromBuffer(sb);
		
		}
	}

	@Override
	public DeviceTimeZoneService.TimeZoneType getTimeZoneType() {
		return DeviceTimeZoneService.TimeZoneType.OFFSET;
	}

	@Override
	public int getTimeZoneOffset() {
		return MSEC_IN_15MIN * getTimeZoneOffsetInSteps();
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
		// Rounds to the nearest step, clamps to -128..127 and returns the offset actually stored.
		// For example, 3,600,000 ms gives 4 steps and returns 3,600,000, while 720,000,000 ms
		// gives 800 steps, which are clamped to 127 and return 114,300,000.
		return MSEC_IN_15MIN * setTimeZoneOffsetInSteps(Math.round((float)offsetMillis/MSEC_IN_15MIN));
		
	}
	
	private int validateStepValue(int value) {
		if (value < MIN_OFFSET_STEPS) {
			return MIN_OFFSET_STEPS;
		}
		if (value > MAX_OFFSET_STEPS) {
			return MAX_OFFSET_STEPS;
		}
		
		return value;
	}

	@Override
	public int getTimeZoneResolution() {
		return MSEC_IN_15MIN;
	}

	@Override
	public Property<Number> getNativeTimeZoneOffsetProperty() {
				
		return timeZoneProperty;
	}
	
	public Property<ZoneId> getZoneIdProperty() {
		return zoneIdProperty;
	}

}
