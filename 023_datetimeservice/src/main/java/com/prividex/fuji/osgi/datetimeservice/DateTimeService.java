package com.prividex.fuji.osgi.datetimeservice;

import com.prividex.fxcomponents.datetime.DeviceDateTimeController;
import com.prividex.fxcomponents.datetime.DeviceDateTimeUI;
import com.prividex.fxcomponents.datetime.SonTimeZoneType;

import java.time.format.DateTimeFormatter;

import javafx.beans.property.Property;
import javafx.scene.Node;

import org.osgi.service.cm.Configuration;

/**
 * Interface of OSGi service which manages date and time on device. Each implementation uses a
 * BufferedMBusDataConnection to read and write date and time.
 *
 */
public interface DateTimeService<T extends DeviceDateTimeUI<?>> extends DeviceDateTimeController<T> {

    /**
     * Default service ranking value used by OSGi components implementing DateTimeService interface.
     */
    public static final int SERVICE_RANKING_DEFAULT = 10;
    /**
     * Service ranking value for OSGi components implementing DateTimeService interface and
     * dedicated for some type of device.
     */
    public static final int SERVICE_RANKING_MODEL_SPECIFIC = 100;
    /**
     * Service ranking value for OSGi components implementing DateTimeService interface and
     * dedicated for one specific device.
     */
    public static final int SERVICE_RANKING_DEVICE_SPECIFIC = 1000;

    /**
     * Sets the admin configuration, which is also a reference to the 'general' admin config, it's not a new separated
     * admin config.
     *
     * @param config configuration
     */
    void setAdminConfig(Configuration config);

    /**
     * Tells the UI which kind of time zone editing the device supports; it is NONE until an offset
     * service is bound.
     */
    Property<SonTimeZoneType> getTimeZoneTypeProperty();


    /**
     * Sets the formatter used to display date and time.
     *
     * @param format date time formatter
     */
    void setDateFormat(DateTimeFormatter format);

    Node getUI();
}
