/*
 * Builds 539 read tasks either from an agent string or from a known-device object, and both routes
 * end in createTask, which pairs a new Read539Task with a fresh device record. The class
 * annotations register AGENT and UI_KEY and two ID patterns. In a QR code such as "0539AB
 * 12345678", the first pattern captures the article "0539AB" and the eight-digit serial
 * "12345678". The second pattern matches a bare article beginning with 0539.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.DeviceTask;
import com.prividex.tasks.api.KnownManufacturer;
import com.prividex.tasks.api.TaskFactory;
import com.prividex.tasks.api.TaskFromAgentFactory;
import com.prividex.tasks.api.TaskFromDeviceFactory;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.annotations.AgentInfo;
import com.prividex.tasks.api.annotations.ForAgent;
import com.prividex.tasks.api.annotations.ForAgentAndKey;
import com.prividex.tasks.api.annotations.ForDevices;
import com.prividex.tasks.api.annotations.IdPattern;
import com.prividex.tasks.api.annotations.IdPatternType;
import com.prividex.tasks.api.annotations.IdPatterns;
import com.prividex.tasks.api.annotations.InfoType;
import com.prividex.tasks.api.warnings.KnownDevice;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates read tasks for SuperCal 539 devices.
 */
@ForAgent(Read539TaskFactory.AGENT)
@ForAgentAndKey(@AgentInfo(agent = Read539TaskFactory.AGENT, key = Read539TaskFactory.UI_KEY, defaultMfgId = "SON"))
@ForDevices({KnownPrividexDevice.SUPERCAL_539.class})
@IdPatterns(value = {
    @IdPattern(pattern = "^(0539[A-Z0-9]*) ([0-9]{8}+)$", infos = {InfoType.ARTICLE, InfoType.SERIAL_NUMBER}, agent = Read539TaskFactory.AGENT, type = IdPatternType.DEVICE_QR_CODE),
    @IdPattern(pattern = "^(0539[A-Z0-9]*)$", infos = {InfoType.ARTICLE}, agent = Read539TaskFactory.AGENT, type = IdPatternType.ARTICLE_NUMBER)
})
public class Read539TaskFactory implements TaskFactory, TaskFromAgentFactory, TaskFromDeviceFactory {

    private static final Logger LOG = LoggerFactory.getLogger(Read539TaskFactory.class);

    // Key under which the class annotation registers this factory's agent.
    public static final String UI_KEY = "read539";

    public static final String AGENT = "http://www.prividex.com/Son539-read";

    public Read539TaskFactory() {
    }

    @Override
    public DeviceTask create(String agent, String name, String informations, String hint, long radioAddress, TaskStatus status, Date d) {
        LOG.info("create " + agent);
        // AGENT.equals tolerates a null agent, so any other agent, null included, returns null
        // without building a task.
        if (AGENT.equals(agent)) {
            return createTask(radioAddress, status, d);
        }
        return null;
    }

    @Override
    public DeviceTask create(KnownDevice device, String name, String informations, String hint, long radioAddress) {
        LOG.info("create " + device);
        // Accepts the listed device class or any subclass and uses status UNDONE with the current
        // time; a null device throws NullPointerException at getClass().
        if ((KnownPrividexDevice.SUPERCAL_539.class.isAssignableFrom(device.getClass()))) {
            return createTask(radioAddress, TaskStatus.UNDONE, new Date());
        }
        return null;
    }

    // serialNumber receives the caller's radio address; the device type and version are left null
    // and the manufacturer id comes from the KnownManufacturer constant.
    private DeviceTask createTask(long serialNumber, TaskStatus status, Date d) {
        Read539Task dtask = new Read539Task(d, status);
        Supercom539Device dev = new Supercom539Device();
        dev.setManufacturerId(KnownManufacturer.Prividex.getMfgId());
        dev.setDeviceType(null);
        dev.setVersion(null);
        dev.setRadioAddress(serialNumber);

        // The device is attached before the task is returned, so callers always get a task with a
        // radio address set.
        dtask.setDevice(dev);

        return dtask;
    }
}
