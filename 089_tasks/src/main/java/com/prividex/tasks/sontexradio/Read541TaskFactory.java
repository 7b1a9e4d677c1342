/*
 * Builds 541 read tasks either from the AGENT string or from a known-device object, and both
 * routes end in createTask. The class annotations register two QR-code ID patterns. The first
 * pattern takes an article starting with 541, then a space and exactly eight digits, as in "541X
 * 12345678". The second pattern captures the three letters after a leading E as the manufacturer,
 * and then the eight digits after "10" as the serial. Input that fits neither route returns null.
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
 * Creates read tasks for SuperCom 541 devices.
 */
@ForAgent(Read541TaskFactory.AGENT)
@ForAgentAndKey(@AgentInfo(agent = Read541TaskFactory.AGENT, key = Read541TaskFactory.UI_KEY, defaultMfgId = "SON"))
@ForDevices({KnownPrividexDevice.SUPERCOM_541.class})
@IdPatterns(value = {
    @IdPattern(pattern = "^(541[A-Z0-9]*) ([0-9]{8}+)$", infos = {InfoType.ARTICLE, InfoType.SERIAL_NUMBER}, agent = Read541TaskFactory.AGENT, type = IdPatternType.DEVICE_QR_CODE),
    @IdPattern(pattern = "^E(SON)10([0-9]{8})", infos = {InfoType.MANUFACTURER, InfoType.SERIAL_NUMBER}, agent = Read541TaskFactory.AGENT, type = IdPatternType.DEVICE_QR_CODE)
})
public class Read541TaskFactory implements TaskFactory, TaskFromAgentFactory, TaskFromDeviceFactory {

    private static final Logger LOG = LoggerFactory.getLogger(Read541TaskFactory.class);

    public static final String UI_KEY = "read541";

    // Must match Read541Task.getAgent, since the agent-based create compares against this exact
    // constant.
    public static final String AGENT = "http://www.prividex.com/Son541-read";

    public Read541TaskFactory() {
    }

    @Override
    public DeviceTask create(String agent, String name, String informations, String hint, long radioAddress, TaskStatus status, Date d) {
        LOG.info("create " + agent);
        // The equals call runs on the constant, so a null agent simply fails the test and yields
        // null.
        if (AGENT.equals(agent)) {
            return createTask(radioAddress, status, d);
        }
        return null;
    }

    @Override
    public DeviceTask create(KnownDevice device, String name, String informations, String hint, long radioAddress) {
        LOG.info("create " + device);
        // Only the listed device class or its subclasses get a task, with status UNDONE and the
        // current time.
        if ((KnownPrividexDevice.SUPERCOM_541.class.isAssignableFrom(device.getClass()))) {
            return createTask(radioAddress, TaskStatus.UNDONE, new Date());
        }
        return null;
    }

    // The radio address passed by either create method becomes the device's radio address; device
    // type and version are deliberately left null.
    private DeviceTask createTask(long serialNumber, TaskStatus status, Date d) {
        Read541Task dtask = new Read541Task(d, status);
        Supercom541Device dev = new Supercom541Device();
        dev.setManufacturerId(KnownManufacturer.Prividex.getMfgId());
        dev.setDeviceType(null);
        dev.setVersion(null);
        dev.setRadioAddress(serialNumber);

        // The task holds this new device, so each call yields an independent task and device pair.
        dtask.setDevice(dev);

        return dtask;
    }
}
