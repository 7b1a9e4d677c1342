/*
 * Builds SUPERCOM_583 read tasks from an agent string or a recognised KnownDevice, and both paths
 * end in createTask with a Read583Task and a new Supercom583Device. The annotations register the
 * agent, the UI key "read583" with default manufacturer id "SON", the handled device class and
 * four code patterns. These patterns are identical to the 582 ones except for the 0583 article
 * prefix and the fixed digits 14.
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

@ForAgent(Read583TaskFactory.AGENT)
@ForAgentAndKey(@AgentInfo(agent = Read583TaskFactory.AGENT, key = Read583TaskFactory.UI_KEY, defaultMfgId = "SON"))
@ForDevices({KnownPrividexDevice.SUPERCOM_583.class})
@IdPatterns({
    // Each infos list matches the capture groups in order. The device pattern stops at $ after the
    // third group, so a box code, whose [0-9]* meets "&qty=", can only match the box pattern. {8}+
    // is possessive and demands exactly eight serial digits. The third pattern captures SON as
    // manufacturer and an eight-digit serial after 14. The last accepts an article number alone,
    // such as 0583X1.
    @IdPattern(pattern = "^http://qr\\.vendor\\.example/\\?rub="
                + "(0583[A-Z0-9]*)"
                + "&NS="
                + "([0-9]{8}+)"
                + "&28="
                + "([0-9]*)$",
            agent = Read583TaskFactory.AGENT,
            type = IdPatternType.DEVICE_QR_CODE,
            infos = {
                InfoType.ARTICLE,
                InfoType.SERIAL_NUMBER,
                InfoType.CHECKSUM
            }),
    @IdPattern(pattern = "^http://qr\\.vendor\\.example/\\?rub="
                + "(0583[A-Z0-9]*)"
                + "&NS="
                + "([0-9]{8}+)"
                + "&28="
                + "([0-9]*)"
                + "&qty="
                + "([0-9]*)$",
            agent = Read583TaskFactory.AGENT,
            type = IdPatternType.BOX_QR_CODE,
            infos = {
                InfoType.ARTICLE,
                InfoType.SERIAL_NUMBER,
                InfoType.CHECKSUM,
                InfoType.QUANTITY
            }),
    @IdPattern(pattern = "^[8|9|E](SON)"
            + "14"
            + "([0-9]{8})$",
            agent = Read583TaskFactory.AGENT,
            type = IdPatternType.DEVICE_QR_CODE,
            infos = {
                InfoType.MANUFACTURER,
                InfoType.SERIAL_NUMBER
            }),
        @IdPattern(pattern = "^(0583[A-Z0-9]*)$",
            agent = Read583TaskFactory.AGENT,
            type = IdPatternType.ARTICLE_NUMBER,
            infos = {InfoType.ARTICLE})
})
public class Read583TaskFactory implements TaskFactory, TaskFromAgentFactory, TaskFromDeviceFactory {

    private static final Logger LOG = LoggerFactory.getLogger(Read583TaskFactory.class);


    public static final String UI_KEY = "read583";
    public static final String AGENT = "http://www.prividex.com/Son583-read";
    @Override
    public DeviceTask create(String agent, String name, String informations, String hint, long radioAddress, TaskStatus status, Date date) {
        LOG.info("create " + agent);
        // The comparison is made with equals on the constant, so a null agent falls through to the
        // null return.
        if (AGENT.equals(agent)) {
            return createTask(radioAddress, status, date);
        } else {
            return null;
        }
    }

    @Override
    public DeviceTask create(KnownDevice device, String name, String informations, String hint, long radioAddress) {
        LOG.info("create " + device);
        // isAssignableFrom lets subclasses of the marker class match. A null device fails with
        // NullPointerException from getClass().
        if (KnownPrividexDevice.SUPERCOM_583.class.isAssignableFrom(device.getClass())) {
            // Tasks built from a device always start UNDONE and take the current time as their
            // date.
            return createTask(radioAddress, TaskStatus.UNDONE, new Date());
        } else {
            return null;
        }
    }

    // The device keeps only its manufacturer id and radio address, because type and version are
    // explicitly null.
    private DeviceTask createTask(long radioAddress, TaskStatus status, Date date) {
        Read583Task dtask = new Read583Task(date, status);
        Supercom583Device dev = new Supercom583Device(); //set hardware
        dev.setManufacturerId(KnownManufacturer.Prividex.getMfgId());
        dev.setDeviceType(null);
        dev.setVersion(null);
        dev.setRadioAddress(radioAddress);
        dtask.setDevice(dev);
        return dtask;
    }
}
