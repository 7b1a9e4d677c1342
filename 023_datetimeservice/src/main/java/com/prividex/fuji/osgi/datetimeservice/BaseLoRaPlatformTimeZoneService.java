package com.prividex.fuji.osgi.datetimeservice;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fxcomponents.bindings.SonBidirectionalBinding;
import com.prividex.mbuscodec.decoding.IMbusRecord;

import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.osgi.service.component.ComponentContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for time zone service for lora platform devices. These devices use Time zone offset given
 * in steps of 15 minutes.
 *
 */
public abstract class BaseLoRaPlatformTimeZoneService implements FxTimeZoneService {

    protected static final Logger LOG = LoggerFactory.getLogger(BaseLoRaPlatformTimeZoneService.class);

    /**
     * Milliseconds in 15min timezone offset step.
     */
    protected static final int MSEC_IN_15MIN = 15 * 60 * 1000;
    /**
     * The offset is stored as a signed byte of 15 minute steps, giving -32 h to +31 h 45 min.
     */
    protected static final int MIN_OFFSET_STEPS = -128;
    protected static final int MAX_OFFSET_STEPS = 127;

    /**
     * Native property containing time zone offset in 15min steps.
     */
    protected IntegerProperty timeZoneProperty = new SimpleIntegerProperty(Math.round((float) getOffset(ZoneId.systemDefault()) / (15 * 60.0f)));
    /**
     * Time zone property in JVM/Java notation, which is linked to the native one.
     */
    protected Property<ZoneId> zoneOffsetProperty = new SimpleObjectProperty<>(ZoneId.systemDefault());
    /**
     * Reference to MBus data connection in order to use MBus keys
     */
    BufferedMBusDataConnection dataConn;



    protected void activate(ComponentContext context, BufferedMBusDataConnection dataConn) {
        LOG.debug("Activate ");
        this.dataConn = dataConn;
        setInitialValues();
        bindProperties();
    }

    public void deactivate(ComponentContext context) {
    }

    /**
     * Must be implemented by concrete implementations in order to connect to the right dataConn
     *
     * @return mbus device key for time zone.
     */
    protected abstract String getTimeZoneKey();

    void bindProperties() {
        LOG.debug("bindProperties ");
        try {
            dataConn.bindProperty(timeZoneProperty, this, Arrays.asList(getTimeZoneKey()));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Keeps the step count and the ZoneId in sync in both directions; a null on either side
        // maps to the PC zone.
        new SonBidirectionalBinding<Number, ZoneId>(timeZoneProperty, zoneOffsetProperty) {
            private final float factor = 15 * 60.0f;

            @Override
            protected ZoneId convert(Number value) {
                if (value == null) {
                    return ZoneId.systemDefault();
                }
                // Steps times 900 s gives the fixed offset. Example: 8 steps becomes +02:00.
                ZoneId ret = ZoneOffset.ofTotalSeconds((int) (value.intValue() * factor));
                LOG.debug("Convert {} to {}", value, ret);
                return ret;
            }

            @Override
            protected Number inverseConvert(ZoneId value) {
                if (value == null) {
                    // Offsets that are not a multiple of 15 minutes are rounded to the nearest
                    // step.
                    return Math.round((float) getOffset(ZoneId.systemDefault()) / factor);
                }
                int ret = Math.round((float) getOffset(value) / factor);
                LOG.debug("Convert {} to {}", value, ret);
                return ret;
            }
        };
        timeZoneProperty.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                LOG.debug("Native property changed from {} to {}", oldValue.intValue(), newValue.intValue());
            }
        });
    }

    int getOffset(ZoneId zone) {
        // The offset is taken at the current instant, so daylight saving time is included.
        return (int) TimeUnit.MILLISECONDS.toSeconds(TimeZone.getTimeZone(zone).getOffset(System.currentTimeMillis()));
    }

    void setInitialValues() {
        IMbusRecord idRec = dataConn.getRecord(getTimeZoneKey());
        // With no record, the PC based initial value stays.
        if (idRec != null) {
            LOG.info("Set config to " + idRec.getValueAsString());
            timeZoneProperty.set(idRec.getValueAsInteger());
        }
    }

    @Override
    public DeviceTimeZoneService.TimeZoneType getTimeZoneType() {
        return DeviceTimeZoneService.TimeZoneType.OFFSET;
    }

    @Override
    public int getTimeZoneOffset() {
        // Example: 4 steps times 900000 ms gives 3600000 ms, one hour.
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
        // Rounds to the nearest step and clamps to the allowed range, then returns the offset
        // actually stored, which may differ from the request.
        return MSEC_IN_15MIN * setTimeZoneOffsetInSteps(Math.round((float) offsetMillis / MSEC_IN_15MIN));
    }

    /**
     * Ensures offset value stays in the allowed interval of 15 minute steps.
     *
     * @param value value to be checked by its allowed interval
     * @return verified value, fitting to the allowed interval
     */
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
    public Property<ZoneId> getZoneIdProperty() {
        return zoneOffsetProperty;
    }

    @Override
    public Property<Number> getNativeTimeZoneOffsetProperty() {
        return timeZoneProperty;
    }

}
