/*
 * Defines a read task for a Superlink C device that accepts only an optical probe connection and
 * carries an application reset code chosen when it is built. The no-argument constructor builds
 * the one-entry connection list. The int constructor runs it first and then replaces appReset with
 * one of the APP_RESET_ codes or any other int. The remaining methods give fixed answers: no
 * warnings, every identification accepted, an unknown device and no agent.
 */
package com.prividex.tasks.superlinkc;

import com.prividex.tasks.api.DeviceConnection;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.impl.AbstractReadDevice;
import com.prividex.tasks.mbss.impl.tasks.IMbssReadTask;
import com.prividex.tasks.mbus.OpticalProbeConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SuperlinkCReadFrame extends AbstractReadDevice implements
        IMbssReadTask {

    static final Logger LOG = LoggerFactory.getLogger(
            SuperlinkCReadFrame.class);
    // Application Reset CONSTANTS
    public static final int APP_RESET_DEFAULT = 0x01;
    public static final int APP_RESET_CONFIGURATION = 0x80;
    public static final int APP_RESET_START_NOVA = 0x91;
    public static final int APP_RESET_STOP_NOVA = 0x92;
    public static final int APP_RESET_SIMULATE_VOLUME = 0x93;

    /**
     * Without an argument, appReset keeps whatever value the superclass gives it.
     */
    public SuperlinkCReadFrame() {
        super();
        supportedConnList =
                new ArrayList<Class<? extends DeviceConnection>>(1);
        supportedConnList.add(OpticalProbeConnection.class);
    }

    /**
     * this() must run first so the connection list exists; the argument then overwrites appReset,
     * e.g. new SuperlinkCReadFrame(APP_RESET_CONFIGURATION) stores 0x80.
     */
    public SuperlinkCReadFrame(final int appReset) {
        this();
        this.appReset = appReset;
    }

    /**
     * Returns the task's own list rather than a copy, so a caller that adds to it changes the
     * connections this task reports.
     */
    public final List<Class<? extends DeviceConnection>> getConnectionTypes() {
        return supportedConnList;
    }

    @Override
    public final List<TaskWarning> getWarnings(
            Map<String, DeviceOption<?>> options) {
        // A new empty list on every call, whatever the options map holds.
        return new ArrayList<TaskWarning>();
    }

    public final boolean isValidDeviceIdentification(String deviceIdentification) {
        return true;
    }

    @Override
    public final KnownDevice getKnownDevice() {
        // State that we dont know which device this task read 
        return KnownDevice.UNKNOWN.instance;
    }

    public final String getAgent() {
        // No agent is known for this task
        return null;
    }
}
