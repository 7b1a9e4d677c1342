/*
 * Builds SUPERCOM_582 read tasks either from an agent string or from a recognised KnownDevice.
 * Both create methods hand off to createTask, which pairs a new Read582Task with a fresh
 * Supercom582Device. The class annotations register the agent, its UI key with default
 * manufacturer id "SON", the device class it serves, and the code patterns that route scans or
 * typed article numbers to this agent.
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

@ForAgent(Read582TaskFactory.AGENT)
@ForAgentAndKey(@AgentInfo(agent = Read582TaskFactory.AGENT, key = Read582TaskFactory.UI_KEY, defaultMfgId = "SON"))
@ForDevices({KnownPrividexDevice.SUPERCOM_582.class})
@IdPatterns({
    // In each pattern, infos names one entry per capture group, in group order. The device code
    // pattern ends with $ after the third group, so a box code fails there because [0-9]* cannot
    // consume "&qty="; only the box pattern captures the quantity as a fourth group. The
    // possessive {8}+ needs exactly eight serial digits, so a nine-digit NS value fails. The third
    // pattern takes one leading character, SON as manufacturer, the fixed digits 13 and an
    // eight-digit serial. The last pattern accepts a bare article number such as 0582AB.
    @IdPattern(pattern = "^http://qr\\.vendor\\.example/\\?rub="
                + "(0582[A-Z0-9]*)"
                + "&NS="
                + "([0-9]{8}+)"
                + "&28="
                + "([0-9]*)$",
            agent = Read582TaskFactory.AGENT,
            type = IdPatternType.DEVICE_QR_CODE,
            infos = {
                InfoType.ARTICLE,
                InfoType.SERIAL_NUMBER,
                InfoType.CHECKSUM
            }),
    @IdPattern(pattern = "^http://qr\\.vendor\\.example/\\?rub="
                + "(0582[A-Z0-9]*)"
                + "&NS="
                + "([0-9]{8}+)"
                + "&28="
                + "([0-9]*)"
                + "&qty="
                + "([0-9]*)$",
            agent = Read582TaskFactory.AGENT,
            type = IdPatternType.BOX_QR_CODE,
            infos = {
                InfoType.ARTICLE,
                InfoType.SERIAL_NUMBER,
                InfoType.CHECKSUM,
                InfoType.QUANTITY
            }),
    @IdPattern(pattern = "^[8|9|E](SON)"
            + "13"
            + "([0-9]{8})$",
            agent = Read582TaskFactory.AGENT,
            type = IdPatternType.DEVICE_QR_CODE,
            infos = {
                InfoType.MANUFACTURER,
                InfoType.SERIAL_NUMBER
            }),
        @IdPattern(pattern = "^(0582[A-Z0-9]*)$",
            agent = Read582TaskFactory.AGENT,
            type = IdPatternType.ARTICLE_NUMBER,
            infos = {InfoType.ARTICLE})
})
public class Read582TaskFactory implements TaskFactory, TaskFromAgentFactory, TaskFromDeviceFactory {

    private static final Logger LOG = LoggerFactory.getLogger(Read582TaskFactory.class);


    public static final String UI_KEY = "read582";
    public static final String AGENT = "http://www.prividex.com/Son582-read";
    @Override
    public DeviceTask create(String agent, String name, String informations, String hint, long radioAddress, TaskStatus status, Date date) {
        LOG.info("create " + agent);
        // Calling equals on the constant means a null or foreign agent returns null instead of
        // throwing.
        if (AGENT.equals(agent)) {
            return createTask(radioAddress, status, date);
        } else {
            return null;
        }
    }

    @Override
    public DeviceTask create(KnownDevice device, String name, String informations, String hint, long radioAddress) {
        LOG.info("create " + device);
        // isAssignableFrom also accepts subclasses of the marker class; a null device throws
        // NullPointerException at getClass().
        if (KnownPrividexDevice.SUPERCOM_582.class.isAssignableFrom(device.getClass())) {
            // The device path always starts the task UNDONE at the current time; the agent path
            // takes both values from the caller.
            return createTask(radioAddress, TaskStatus.UNDONE, new Date());
        } else {
            return null;
        }
    }

    // Device type and version are cleared to null, so the attached device carries only the
    // manufacturer id and the radio address.
    private DeviceTask createTask(long radioAddress, TaskStatus status, Date date) {
        Read582Task dtask = new Read582Task(date, status);
        Supercom582Device dev = new Supercom582Device(); //set hardware
        dev.setManufacturerId(KnownManufacturer.Prividex.getMfgId());
        dev.setDeviceType(null);
        dev.setVersion(null);
        dev.setRadioAddress(radioAddress);
        dtask.setDevice(dev);
        return dtask;
    }
}
