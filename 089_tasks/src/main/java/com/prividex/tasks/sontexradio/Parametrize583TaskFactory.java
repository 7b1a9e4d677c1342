/*
 * Builds Parametrize583Task objects for KnownPrividexDevice.SUPERCOM_583 devices, and returns null
 * for requests that do not match. An agent string must equal AGENT, and the caller's status is
 * kept. A KnownDevice is checked by class, and its task always starts as UNDONE. Each path logs,
 * ignores name, informations, hint and date, and calls createTask, which sets a new
 * Supercom583Device with only the manufacturer id and radio address on the task.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.DeviceTask;
import com.prividex.tasks.api.KnownManufacturer;
import com.prividex.tasks.api.TaskFactory;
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

@ForAgent(Parametrize583TaskFactory.AGENT)
@ForAgentAndKey(@AgentInfo(agent = Parametrize583TaskFactory.AGENT, key = Parametrize583TaskFactory.UI_KEY, defaultMfgId = "SON"))
@ForDevices(KnownPrividexDevice.SUPERCOM_583.class)
@IdPatterns({
    // Device label: rub must start 0583 and NS must be exactly eight digits, and the infos list
    // names ARTICLE and SERIAL_NUMBER. The box form appends a qty value and maps four groups to
    // ARTICLE, SERIAL_NUMBER, CHECKSUM and QUANTITY. A short code like "8SON1412345678" gives
    // MANUFACTURER "SON" and SERIAL_NUMBER "12345678".
    @IdPattern(pattern = "^http://qr\\.tefm\\.ch/\\?rub=(0583[A-Z0-9]*)&NS=([0-9]{8}+)&28=([0-9]*)$",
            infos = {InfoType.ARTICLE, InfoType.SERIAL_NUMBER},
            agent = Parametrize583TaskFactory.AGENT, type = IdPatternType.DEVICE_QR_CODE),
    @IdPattern(pattern = "^http://qr\\.tefm\\.ch/\\?rub=(0583[A-Z0-9]*)&NS=([0-9]{8}+)&28=([0-9]*)&qty=([0-9]*)$",
            infos = {InfoType.ARTICLE, InfoType.SERIAL_NUMBER, InfoType.CHECKSUM, InfoType.QUANTITY},
            agent = Parametrize583TaskFactory.AGENT, type = IdPatternType.BOX_QR_CODE),
    @IdPattern(pattern = "^[8|9|E](SON)14([0-9]{8})$",
            infos = {InfoType.MANUFACTURER, InfoType.SERIAL_NUMBER},
            agent = Parametrize583TaskFactory.AGENT, type = IdPatternType.DEVICE_QR_CODE)
})
public class Parametrize583TaskFactory implements TaskFactory {

    private static final Logger LOG = LoggerFactory.getLogger(Parametrize583TaskFactory.class);

    public static final String UI_KEY = "write583";
    // The class annotations, the equals test in create and Parametrize583Task.getAgent all read
    // this value, so any change to it affects all three.
    public static final String AGENT = "http://www.prividex.com/Son583-param";

    @Override
    public DeviceTask create(String agent, String name, String informations, String hint, long radioAddress, TaskStatus status, Date date) {
        LOG.info("create " + agent);
        if (AGENT.equals(agent)) {
            return createTask(radioAddress, status);
        }
        return null;
    }

    public DeviceTask create(KnownDevice device, String name, String informations, String hint, long radioAddress) {
        LOG.info("create " + device);
        // Subclasses of the marker type also pass this check; a null device throws
        // NullPointerException here.
        if (KnownPrividexDevice.SUPERCOM_583.class.isAssignableFrom(device.getClass())) {
            return createTask(radioAddress, TaskStatus.UNDONE);
        }
        return null;
    }

    private DeviceTask createTask(long radioAddress, TaskStatus status) {
        Parametrize583Task dtask = new Parametrize583Task();
        Supercom583Device dev = new Supercom583Device();
        dtask.setStatus(status);
        dev.setManufacturerId(KnownManufacturer.Prividex.getMfgId());
        dev.setDeviceType(null);
        dev.setVersion(null);
        dev.setRadioAddress(radioAddress);
        dtask.setDevice(dev);
        return dtask;
    }

}
