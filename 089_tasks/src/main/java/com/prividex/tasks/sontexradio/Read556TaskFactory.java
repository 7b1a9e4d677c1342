/*
 * Builds 556 read tasks from the AGENT string or from a known-device object, returning null when
 * neither matches. Both routes end in createTask, which pairs a Read556Task with a new device
 * record holding the radio address. The agent route keeps the caller's status and date, while the
 * device route uses UNDONE and the current time.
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

/**
 * Creates read tasks for Prividex 556 devices.
 */
@ForAgent(Read556TaskFactory.AGENT)
@ForAgentAndKey(@AgentInfo(agent = Read556TaskFactory.AGENT, key = Read556TaskFactory.UI_KEY, defaultMfgId = "SON"))
@ForDevices({KnownPrividexDevice.PRIVIDEX_556.class})
public class Read556TaskFactory implements TaskFactory, TaskFromAgentFactory, TaskFromDeviceFactory {

    private static final Logger LOG = LoggerFactory.getLogger(Read556TaskFactory.class);

    public static final String UI_KEY = "read556";

    // Must stay equal to Read556Task.getAgent for agent-based creation to accept a task's own
    // agent.
    public static final String AGENT = "http://www.prividex.com/Son556-read";

    public Read556TaskFactory() {
    }

    @Override
    public DeviceTask create(String agent, String name, String informations, String hint, long radioAddress, TaskStatus status, Date d) {
        LOG.info("create " + agent);
        // A null agent fails equals here rather than throwing.
        if (AGENT.equals(agent)) {
            return createTask(radioAddress, status, d);
        }
        return null;
    }

    @Override
    public DeviceTask create(KnownDevice device, String name, String informations, String hint, long radioAddress) {
        LOG.info("create " + device);
        // Accepts PRIVIDEX_556 and its subclasses only; other devices give null.
        if ((KnownPrividexDevice.PRIVIDEX_556.class.isAssignableFrom(device.getClass()))) {
            // Device-based tasks always start as UNDONE, dated at the moment of creation.
            return createTask(radioAddress, TaskStatus.UNDONE, new Date());
        }
        return null;
    }

    // Only the manufacturer id and the radio address are set; device type and version stay null.
    private DeviceTask createTask(long serialNumber, TaskStatus status, Date d) {
        Read556Task dtask = new Read556Task(d, status);
        Prividex556Device dev = new Prividex556Device();
        dev.setManufacturerId(KnownManufacturer.Prividex.getMfgId());
        dev.setDeviceType(null);
        dev.setVersion(null);
        dev.setRadioAddress(serialNumber);

        dtask.setDevice(dev);

        return dtask;
    }
}
