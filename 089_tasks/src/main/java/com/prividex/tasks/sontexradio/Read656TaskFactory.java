/*
 * Builds SUPERCOM_656 read tasks from either an exact agent match or a KnownDevice of the
 * registered class. createTask then attaches a fresh Supercom656Device holding the manufacturer id
 * and radio address. The agent path keeps the caller's status and date, and the device path uses
 * UNDONE and the current time. There are no code patterns, so only the agent, UI key and device
 * annotations route requests here.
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
import com.prividex.tasks.api.warnings.KnownDevice;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ForAgent(Read656TaskFactory.AGENT)
@ForAgentAndKey(@AgentInfo(agent = Read656TaskFactory.AGENT, key = Read656TaskFactory.UI_KEY, defaultMfgId = "SON"))
@ForDevices({KnownPrividexDevice.SUPERCOM_656.class})
public class Read656TaskFactory implements TaskFactory, TaskFromAgentFactory, TaskFromDeviceFactory {

    private static final Logger LOG = LoggerFactory.getLogger(Read656TaskFactory.class);
    public static final String UI_KEY = "read656";
    public static final String AGENT = "http://www.prividex.com/Son656-read";

    @Override
    public DeviceTask create(String agent, String name, String informations, String hint, long radioAddress, TaskStatus status, Date date) {
        LOG.info("create " + agent);
        // Because equals is called on the constant, a null agent returns null without an
        // exception.
        if (AGENT.equals(agent)) {
            return createTask(radioAddress, status, date);
        } else {
            return null;
        }
    }

    @Override
    public DeviceTask create(KnownDevice device, String name, String informations, String hint, long radioAddress) {
        LOG.info("create " + device);
        // Subclasses of the marker class also pass, and a null device throws NullPointerException
        // from getClass().
        if (KnownPrividexDevice.SUPERCOM_656.class.isAssignableFrom(device.getClass())) {
            return createTask(radioAddress, TaskStatus.UNDONE, new Date());
        } else {
            return null;
        }
    }

    private DeviceTask createTask(long radioAddress, TaskStatus status, Date date) {
        // Type and version stay null on the device, leaving only the manufacturer id and the radio
        // address set.
        Read656Task dtask = new Read656Task(date, status);
        Supercom656Device dev = new Supercom656Device(); // set hardware
        dev.setManufacturerId(KnownManufacturer.Prividex.getMfgId());
        dev.setDeviceType(null);
        dev.setVersion(null);
        dev.setRadioAddress(radioAddress);
        dtask.setDevice(dev);
        return dtask;
    }
}
