/*
 * Defines a sensor-check rule for the 581 device under Read581Task. It uses the six-argument
 * one-bit constructor, so a description key and a resolution key accompany the message key.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.Read581Task;

@Applies(
        devices = KnownPrividexDevice.SUPERCOM_581.class, tasks = Read581Task.class
)
public final class WarningRule581SensorCheck extends WarningRuleOneBitComparison {

    /**
     * Bit 6 of Status-0-0-0-0. The 539 temperature rule also reads bit 6 of a Status record, but
     * that rule applies to a different device.
     */
    public static final int MY_BIT = 6;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "Status-0-0-0-0";

    public static final String DEFAULT_STR = "SensorCheck";
    @TranslationKey(DEFAULT_STR)
    public static final String SENSOR_WARNING_STR = "sensorcheck";

    public static final String DEFAULT_DESCRIPTION = "Sensor check is in progress.";
    @TranslationKey(DEFAULT_DESCRIPTION)
    public static final String SENSOR_DESCRIPTION = "sensordescription";

    public static final String DEFAULT_RESOLUTION = "Try again later.";
    @TranslationKey(DEFAULT_RESOLUTION)
    public static final String SENSOR_RESOLUTION = "sensorresolution";

    public WarningRule581SensorCheck() {
        // Passes the message, description and resolution keys in that order. Each argument is a
        // key constant rather than its default text.
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, SENSOR_WARNING_STR, SENSOR_DESCRIPTION, SENSOR_RESOLUTION);
    }
}
