/*
 * Keeps a device's clock and time zone shown in a JavaFX date/time UI in step with an MBus data
 * connection. activate queues setInitialValues, which reads the device date-time record, and
 * bindProperties, which binds that record and updates the cached time and the offset from the
 * local clock on each change. updateDeviceTimeToUi shows that offset once the UI, the offset and a
 * time zone service are all present. Binding or unbinding a time zone service sets the time zone
 * type and moves the UI's zone binding to it. A checkbox, first read from the admin config,
 * decides whether updateRecord queues a write of the zone offset or clears it.
 */
package com.prividex.fuji.osgi.datetimeservice;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fxcomponents.QuantifiedDateTime;
import com.prividex.fxcomponents.datetime.DeviceDateTimeUI;
import com.prividex.fxcomponents.datetime.SonTimeZoneType;
import com.prividex.fxcomponents.utils.LocalizedFormatters;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbusutils.MbusDateTime;

import java.io.IOException;
import java.text.DateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Base date and time service implementation, which is to handle device time and date in UI.
 *
 */
public abstract class BaseDateTimeServiceController<T extends DeviceDateTimeUI<?>>
        implements DateTimeService<T> {

    private static final Logger LOG = LoggerFactory.getLogger(BaseDateTimeServiceController.class);

    /**
     * Used for record reads, property binding, writes and resets, so it must be set before
     * activate runs.
     */
    protected BufferedMBusDataConnection myConn;

    protected ConfigurationAdmin configAdmin;
    /**
     * May be null; every method that needs it checks it, except getTimeZoneOffset.
     */
    FxTimeZoneService timeZoneService;

    private DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

    // device date time informations

    private QuantifiedDateTime deviceDateTimeString = new QuantifiedDateTime();
    /**
     * Cached device time, filled by setInitialValues, by the bound-property listener or lazily by
     * getMbusDeviceDateTime.
     */
    private MbusDateTime deviceDateTime;
    /**
     * Starts as NONE and becomes SIMPLE only when the bound service reports the OFFSET type.
     */
    private Property<SonTimeZoneType> timeZoneTypeProperty = new SimpleObjectProperty<>(SonTimeZoneType.NONE);


    private Timer timer;
    private Configuration config;
    private T myUI = null;

    /**
     * Local time minus device time, so it is positive when the device clock is behind; while it is
     * null, UI updates return early.
     */
    private Duration deviceTimeDelta;

    /**
     * Replaced only by setDateFormat.
     */
    private DateTimeFormatter defaultDateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");


    @Activate
    public void activate(ComponentContext context) {
        // Work is queued on the FX thread because it changes FX properties. Initial values are
        // read before listeners are bound.
        Platform.runLater(() -> {
                    // A service bound before activation already decides the type here.
                    if (timeZoneService != null && DeviceTimeZoneService.TimeZoneType.OFFSET.equals((timeZoneService.getTimeZoneType()))) {
                        timeZoneTypeProperty.setValue(SonTimeZoneType.SIMPLE);
                    }

                    setInitialValues();
                    bindProperties();
                }
        );
    }

    public void setTimeZoneService(FxTimeZoneService s) {
        LOG.debug("Set timeZoneService {}", s);
        LOG.debug("timeZoneTypeProperty old: {}, new: {}", timeZoneTypeProperty.getValue(), s.getTimeZoneType());
        // When the type is already SIMPLE, the UI binding is moved from the old service to the new
        // one. Otherwise only the type is changed, and the binding is left to setDeviceDateTimeUi.
        if (DeviceTimeZoneService.TimeZoneType.OFFSET.equals(s.getTimeZoneType())) {
            if (SonTimeZoneType.SIMPLE.equals(timeZoneTypeProperty.getValue())) {
                if (myUI == null || myUI.getTimeZoneValueProperty() == null) {
                    LOG.debug("time zone UI not ready");
                } else {
                    if (timeZoneService != null && timeZoneService.getZoneIdProperty() != null) {
                        // The old binding is dropped first, so the UI zone is never tied to two
                        // services at once.
                        myUI.getTimeZoneValueProperty().unbindBidirectional(timeZoneService.getZoneIdProperty());
                    }
                    if (s != null && s.getZoneIdProperty() != null) {
                        LOG.debug("Bind ZoneId property");
                        myUI.getTimeZoneValueProperty().bindBidirectional(s.getZoneIdProperty());
                    }
                }

                this.timeZoneService = s;

            } else {
                this.timeZoneService = s;
                Platform.runLater(() ->
                        timeZoneTypeProperty.setValue(SonTimeZoneType.SIMPLE)
                );
            }
        } else {
            this.timeZoneService = s;
            Platform.runLater(() ->
                    timeZoneTypeProperty.setValue(SonTimeZoneType.NONE)
            );
        }

        // Refreshes the tooltip with the new service's offset; it does nothing while the UI or the
        // offset is missing.
        updateDeviceTimeToUi();
    }

    /**
     * Updates class deviceTimeDelta according to deviceTime passed as parameter and local system clock. To align device time with
     * timeZoneService, use timeZoneService.getTimeZoneOffset().
     *
     * @param deviceTime device local date and time
     */
    private void updateDeviceTimeDifference(LocalDateTime deviceTime) {
        // Example: device 10:00, local 10:05, which gives +5 minutes.
        deviceTimeDelta = Duration.between(deviceTime, LocalDateTime.now());
        LOG.debug("Device time {}, time difference {}", deviceTime, formatDuration(deviceTimeDelta.toMillis()));
        updateDeviceTimeToUi();
    }

    private void updateDeviceTimeDifference(Date deviceTime) {
        // Converted with the system default zone, so the offset compares local wall times.
        updateDeviceTimeDifference(LocalDateTime.ofInstant(deviceTime.toInstant(), ZoneId.systemDefault()));
    }

    private void updateDeviceTimeDifference(String deviceTime) {
        updateDeviceTimeDifference(parseDateTime(deviceTime));
    }

    /**
     * Tries ISO format first, then the localized formatter; if both fail, the offset is measured
     * from the fixed fallback below.
     */
    private LocalDateTime parseDateTime(String deviceTime) {
        try {
            return LocalDateTime.parse(deviceTime);
        } catch (RuntimeException ignore) {
        }
        try {
            return LocalDateTime.from(LocalizedFormatters.getDateTimeFormatter().parse(deviceTime));
        } catch (RuntimeException ignore) {
            LOG.debug("Could not parse time {}", deviceTime, ignore);
        }
        // just to avoid exception, return a fixed fallback value
        return LocalDateTime.of(2000, 01, 01, 12, 00);
    }

    private void updateDeviceTimeToUi() {
        LOG.debug("myUi: {}, deviceTimeDelta: {}, timeZoneService: {}", myUI != null ? myUI : "null", deviceTimeDelta != null ? deviceTimeDelta : "null", timeZoneService != null ? timeZoneService : "null");
        // All three are needed, because the tooltip adds the service's zone offset.
        if (myUI == null || deviceTimeDelta == null || timeZoneService == null) {
            return;
        }
        // the service as it is now: it may be unset (a device's LoRa slot gone) before r runs
        final FxTimeZoneService zone = timeZoneService;
        Runnable r = new Runnable(){
            @Override
            public void run() {
                // Tooltip value is the offset plus the device zone offset minus the local raw
                // offset, which excludes daylight saving. Example: offset 0, device +3,600,000 ms,
                // local 0 gives formatDuration(3600000) = "+ 1H".
                myUI.setDeviceDateTimeTooltip(formatDuration(deviceTimeDelta.toMillis() + zone.getTimeZoneOffset() - TimeZone.getDefault().getRawOffset()));
                myUI.setDeviceTimeDifference(deviceTimeDelta);
            }
        };
        // Runs inline on the FX thread; otherwise it is queued there.
        if (Platform.isFxApplicationThread()) {
            r.run();
        } else {
            Platform.runLater(r);
        }
    }

    public void unsetTimeZoneService(FxTimeZoneService s) {
        LOG.debug("Unset timeZoneService " + s);
        if (myUI != null && s != null && myUI.getTimeZoneValueProperty() != null && s.getZoneIdProperty() != null) {
            myUI.getTimeZoneValueProperty().unbindBidirectional(s.getZoneIdProperty());
        }
        // The reference is cleared only for the current service, so unbinding a service that was
        // already replaced keeps the new one.
        if (s.equals(timeZoneService)) {
            this.timeZoneService = null;
            Platform.runLater(() ->
                    timeZoneTypeProperty.setValue(SonTimeZoneType.NONE)
            );
        }
    }

    private void setInitialValues() {
        LOG.debug("setInitialValues called");
        try {
            // On IOException, config keeps its previous value, and getAdminConfig then gives no
            // checkbox key.
            config = configAdmin.getConfiguration("com.prividex.fuji.osgi.util.GeneralConfiguration", "?");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        LOG.debug("setInitialValues look key");

        if (getDeviceDatetimeMbusKey() != null) {
            LOG.debug("setInitialValues key available {}", getDeviceDatetimeMbusKey());
            IMbusRecord rec = myConn.getRecord(getDeviceDatetimeMbusKey());
            // An empty value counts as no device time; deviceDateTime stays null, so
            // setDeviceDateTimeUi tries again.
            if (rec != null && !rec.getValueAsString().isEmpty()) {
                LOG.debug("setInitialValues to record value");
                deviceDateTime = rec.getValueAsDateTime();
                updateDeviceTimeDifference(rec.getValueAsDateTime());
                LOG.debug("Set device date and time to " + rec.getValueAsString());

            }
        }
        LOG.debug("setInitialValues done");
    }

    public void bindProperties() {

        try {
            // If the binding throws IllegalAccessException, the listener below is not added
            // either, but register still runs.
            if (getDeviceDatetimeMbusKey() != null)
                myConn.bindDateTimeProperty(deviceDateTimeString, this,
                        Arrays.asList(getDeviceDatetimeMbusKey()));

            deviceDateTimeString.addListener(new ChangeListener<Date>() {
                @Override
                public void changed(ObservableValue<? extends Date> observable, Date oldValue, Date newValue) {
                    if (newValue != null) {
                        // Each non-null Date replaces the cache and recomputes the offset.
                        deviceDateTime = new MbusDateTime(newValue);
                        updateDeviceTimeDifference(newValue);
                        LOG.debug("Set device date and time to " + newValue);
                    }
                }
            });
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // register call back
        myConn.register(this);

    }

    protected void updateRecord(Boolean updateValue) {
        // Without a time zone service no offset can be computed, so no write is queued.
        if (updateValue && timeZoneService != null) {
            LOG.debug("Add date time write");
            // Both branches first reset the write key. When enabled, a single record carrying the
            // current offset is then written in its place.
            myConn.resetValue(getWriteDatetimeMbusKey());
            Collection<IMbusRecord> recList = new ArrayList<>();
            // The value is getTimeZoneOffset. Example: device +7,200,000 ms, local raw +3,600,000
            // ms gives 3,600,000.
            recList.add(new MbusRecord(new MbusKey(getWriteDatetimeMbusKey()), getTimeZoneOffset()));
            myConn.writeRecords(recList);
        } else {
            LOG.debug("Remove date time write");
            myConn.resetValue(getWriteDatetimeMbusKey());
        }
    }

    /**
     * Starts a timer which advances the cached device time by 5 seconds every 5 seconds.
     */
    public void updateTime() {
        // An existing timer is cancelled only when a device time is cached.
        if (getMbusDeviceDateTime() != null && timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The timer thread fires first after 100 ms and then every 5000 ms; each tick hands the
        // change to the FX thread, where deviceDateTime is read and written.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        new Date();
                        if (getMbusDeviceDateTime() != null) {
                            deviceDateTime = new MbusDateTime(getMbusDeviceDateTime().getTime() + 5000);
                        }
                    }
                });
            }

        }, 100, 5000);
    }

    public void setDeviceDateTimeUi(T myUI) {
        LOG.debug("setDeviceDateTimeUi to {}", myUI == null ? "null" : myUI);
        // Stored before the null check, so passing null detaches the UI and later updates return
        // early.
        this.myUI = myUI;
        if (myUI == null) {
            LOG.debug("Null UI");
            return;
        }
        Runnable r = new Runnable(){
            @Override
            public void run() {
                if (deviceDateTime == null) {
                    // Retried here because the record may not have existed at activation.
                    setInitialValues();
                }

                LOG.debug("Connect to date and time UI");
                setDateTimeCheckBox();

                // A UI set here gets the localized formatter, not defaultDateTimeFormatter.
                myUI.setDateTimeFormatter(LocalizedFormatters.getDateTimeFormatter());
                if (myUI.getTimeZoneValueProperty() == null || timeZoneService == null || timeZoneService.getZoneIdProperty() == null) {
                    LOG.debug("Cannot bind UI to service {}", timeZoneService == null ? "null" : timeZoneService);
                } else {
                    LOG.debug("Bind UI {} value to service {}", myUI, timeZoneService);
                    myUI.getTimeZoneValueProperty().bindBidirectional(timeZoneService.getZoneIdProperty());
                    // The listener stays on this service's property even after the service is
                    // replaced.
                    timeZoneService.getZoneIdProperty().addListener(new ChangeListener<ZoneId>() {
                        @Override
                        public void changed(ObservableValue<? extends ZoneId> observable, ZoneId oldValue, ZoneId newValue) {
                            LOG.debug("TimeZone in service {} changed to : {}", timeZoneService, newValue == null ? "null" : newValue);
                            updateToolTip();
                        }
                    });
                }

                updateRecord(isSetDateTimeCheckBoxSelected);
                // Each UI zone change is deferred to a later FX pulse, which re-queues the write
                // with the new offset and refreshes the tooltip.
                myUI.getTimeZoneValueProperty().addListener(new ChangeListener<ZoneId>() {
                    @Override
                    public void changed(ObservableValue<? extends ZoneId> observable, ZoneId oldValue, ZoneId newValue) {
                        LOG.debug("TimeZone in UI {} changed to : {}", myUI, newValue == null ? "null" : newValue);
                        Platform.runLater(() -> {
                            updateRecord(isSetDateTimeCheckBoxSelected);
                            updateToolTip();
                        });
                    }
                });
                updateDeviceTimeToUi();
            }
        };
        if (Platform.isFxApplicationThread()) {
            r.run();
        } else {
            Platform.runLater(r);
        }
    }

    /**
     * Same value as updateDeviceTimeToUi, but a missing service counts as offset 0, and it runs on
     * the caller's thread.
     */
    void updateToolTip() {
        if (myUI == null || deviceTimeDelta == null) {
            return;
        }
        myUI.setDeviceDateTimeTooltip(formatDuration(deviceTimeDelta.toMillis() + (timeZoneService != null ? timeZoneService.getTimeZoneOffset() : 0) - TimeZone.getDefault().getRawOffset()));
    }

    /**
     * False until setDateTimeCheckBox reads the config.
     */
    private boolean isSetDateTimeCheckBoxSelected = false;

    /**
     * Reads the initial checkbox state from the admin config and keeps it in sync with the UI checkbox.
     */
    private void setDateTimeCheckBox() {
        // A config that is absent or lacks the key leaves the checkbox unselected.
        isSetDateTimeCheckBoxSelected = Boolean.TRUE.equals(getAdminConfig().get(
                "selectDateAndTime"));
        // Each checkbox toggle queues or clears the offset write right away.
        myUI.getSetDateTimeProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                isSetDateTimeCheckBoxSelected = newValue;

                updateRecord(isSetDateTimeCheckBoxSelected);
            }
        });
    }

    // ------ device interface

    private MbusDateTime getMbusDeviceDateTime() {
        // Loaded once; after that, only the bound listener and the timer change the cached value.
        if (deviceDateTime == null) {
            IMbusRecord rec = myConn.getRecord(getDeviceDatetimeMbusKey());

            if (rec != null && !rec.getValueAsString().isEmpty()) {
                deviceDateTime = rec.getValueAsDateTime();
            }
        }

        return deviceDateTime;
    }

    @Override
    public void setAdminConfig(Configuration config) {
        this.config = config;
    }

    /**
     * Fixed key under which the offset write is queued and reset.
     */
    public String getWriteDatetimeMbusKey() {
        return "_APP_WRITE_DATE_TIME_WITH_OFFSET-0-0-0-0";
    }

    public Map<String, Object> getAdminConfig() {
        // A fresh table, so callers cannot change the stored configuration through it. Hashtable
        // rejects null values, hence the null check.
        Map<String, Object> props = new Hashtable<>();
        // A stored configuration has properties; the key is left out when it holds no value.
        if (config != null && config.getProperties() != null && config.getProperties().get("selectDateAndTime") != null) {
            props.put("selectDateAndTime", config.getProperties().get("selectDateAndTime"));
        }
        return props;
    }


    public SonTimeZoneType getTimezoneType() {
        return timeZoneTypeProperty.getValue();
    }

    public long getTimeZoneOffset() {
        LOG.debug("Device offset: {}, PC offset: {}", timeZoneService.getTimeZoneOffset(), TimeZone.getDefault().getRawOffset());
        LOG.debug("timeZoneService: {}, ZoneId: {}", timeZoneService, timeZoneService.getZoneIdProperty().getValue() == null ? "null" : timeZoneService.getZoneIdProperty().getValue());
        // Throws if no service is bound. Example: device +2 h and local raw +1 h give 3,600,000
        // ms.
        return timeZoneService.getTimeZoneOffset() - TimeZone.getDefault().getRawOffset();
    }

    /**
     * Formats a signed duration as days followed by hours and minutes, rounded to the minute.
     *
     * @param ms duration in milliseconds
     * @return formatted duration
     */
    private final static String formatDuration(long ms) {
        // Zero gets the "- " sign.
        String deltaStr = ms > 0 ? "+ " : "- ";
        Duration dTime = Duration.ofMillis(ms).abs();
        // The day part is the exact whole days of dTime, as the hours part holds the remainder of
        // those.
        if (dTime.toDays() > 0) {
            // Period.ofDays(2) prints "P2D", which becomes "2D".
            deltaStr = deltaStr.concat(Period.ofDays((int) dTime.toDays()).toString().replace("P", ""));
            dTime = dTime.minusDays(dTime.toDays());
        }
        if (dTime.toMillis() >= 1000) {
            // Adding 30 s before dropping the seconds rounds to the minute. Example: -93,720,000
            // ms gives "- 1D", then the 2H2M left plus 30 s prints "PT2H2M30S", giving "- 1D
            // 2H2M". Under 30 s, only the sign remains.
            deltaStr = deltaStr.concat(deltaStr.length() > 2 ? " " : "").concat(dTime.withNanos(0).plusSeconds(30).toString().replace("P", "").replace("T", "").replaceFirst("[0-9]*S$", ""));
        }
        return deltaStr;
    }

    @Override
    public Node getUI() {
        // Throws ClassCastException unless the UI is a Node.
        return (Node) myUI;
    }

    @Override
    public void setDateFormat(DateTimeFormatter format) {
        this.defaultDateTimeFormatter = format;
        if (myUI != null) {
            myUI.setDateTimeFormatter(this.defaultDateTimeFormatter);
        }
    }

    @Override
    public Property<SonTimeZoneType> getTimeZoneTypeProperty() {
        // Returns the live property, so listeners see the time zone type change as soon as it is
        // set.
        return timeZoneTypeProperty;
    }




}
