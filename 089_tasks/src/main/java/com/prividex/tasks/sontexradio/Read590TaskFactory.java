/*
 * Builds SUPERCOM_590 read tasks. A matching agent string gives a task with the caller's status
 * and date, while a matching KnownDevice gives one that is UNDONE and stamped now. Both paths go
 * through createTask, which attaches a new Supercom590Device holding a manufacturer id and the
 * radio address. No code patterns are registered, so only the agent, UI key and device class route
 * work here.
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

@ForAgent(Read590TaskFactory.AGENT)
@ForAgentAndKey(@AgentInfo(agent = Read590TaskFactory.AGENT, key = Read590TaskFactory.UI_KEY, defaultMfgId = "SON"))
@ForDevices({KnownPrividexDevice.SUPERCOM_590.class})
public class Read590TaskFactory implements TaskFactory, TaskFromAgentFactory, TaskFromDeviceFactory {

    private static final Logger LOG = LoggerFactory.getLogger(Read590TaskFactory.class);
    public static final String UI_KEY = "read590";
    public static final String AGENT = "http://www.prividex.com/Son590-read";

    @Override
    public DeviceTask create(String agent, String name, String informations, String hint, long radioAddress, TaskStatus status, Date date) {
        LOG.info("create " + agent);
        // Equality is tested on the constant, so null or any other agent returns null.
        if (AGENT.equals(agent)) {
            return createTask(radioAddress, status, date);
        } else {
            return null;
        }
    }

    @Override
    public DeviceTask create(KnownDevice device, String name, String informations, String hint, long radioAddress) {
        LOG.info("create " + device);
        // This also matches subclasses of the marker class, and a null device throws at
        // getClass().
        if (KnownPrividexDevice.SUPERCOM_590.class.isAssignableFrom(device.getClass())) {
            return createTask(radioAddress, TaskStatus.UNDONE, new Date());
        } else {
            return null;
        }
    }

    private DeviceTask createTask(long radioAddress, TaskStatus status, Date date) {
        Read590Task dtask = new Read590Task(date, status);
        Supercom590Device dev = new Supercom590Device(); // set hardware
        // This takes its manufacturer id from a different KnownManufacturer entry than the 582,
        // 583 and 656 factories, while the annotation's defaultMfgId is still "SON".
        dev.setManufacturerId(KnownManufacturer.NeoVac.getMfgId());
        dev.setDeviceType(null);
        dev.setVersion(null);
        dev.setRadioAddress(radioAddress);
        dtask.setDevice(dev);
        return dtask;
    }
}
