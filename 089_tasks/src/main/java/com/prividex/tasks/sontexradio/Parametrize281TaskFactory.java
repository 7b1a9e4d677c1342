/*
 * Creates parameterization tasks for SUPERCOM_281, either from an agent string or from a known
 * device. Its annotations declare which agent, UI key, device class and QR code layouts it serves.
 * Both create methods lead into createTask, which builds a Parametrize281Task holding a new
 * Supercom281Device set to the given radio address.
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

@ForAgent(Parametrize281TaskFactory.AGENT)
@ForAgentAndKey(
        @AgentInfo(
                agent = Parametrize281TaskFactory.AGENT,
                key = Parametrize281TaskFactory.UI_KEY,
                defaultMfgId = "SON"
        ))
@ForDevices({KnownPrividexDevice.SUPERCOM_281.class})
@IdPatterns({@IdPattern(
                pattern = "^http://qr.tefm.ch/\\?rub=(0281[A-Z0-9]*)&NS=([0-9]*)&28=([0-9]*)$",
                infos = {InfoType.ARTICLE, InfoType.SERIAL_NUMBER, InfoType.CHECKSUM},
                agent = Parametrize281TaskFactory.AGENT,
                type = IdPatternType.DEVICE_QR_CODE
             ),
             @IdPattern(
                pattern = "^http://qr.tefm.ch/\\?rub=(0281[A-Z0-9]*)&NS=([0-9]*)&28=([0-9]*)&qty=([0-9]*)$",
                infos = {InfoType.ARTICLE, InfoType.SERIAL_NUMBER, InfoType.CHECKSUM, InfoType.QUANTITY},
                agent = Parametrize281TaskFactory.AGENT,
                type = IdPatternType.BOX_QR_CODE
             )
})
public class Parametrize281TaskFactory implements TaskFactory {

    private static final Logger LOG = LoggerFactory.getLogger(Parametrize281TaskFactory.class);
    public static final String UI_KEY = "write281";
    public static final String AGENT = "http://www.prividex.com/Son281-param";
    @Override
    public DeviceTask create(String agent, String name, String informations, String hint,
            long radioAddress, TaskStatus status, Date date) {
        LOG.info("create " + agent);
        if (Parametrize281TaskFactory.AGENT.equals(agent)) {
            return createTask(radioAddress, status);
        }
        return null;
    }

    public DeviceTask create(KnownDevice device, String name, String informations, String hint, long radioAddress) {
        LOG.info("create " + device);
        // Since SUPERCOM_281 is final, only that exact class passes. The device must not be null,
        // because getClass is called on it. Tasks made here start as UNDONE.
        if (KnownPrividexDevice.SUPERCOM_281.class.isAssignableFrom(device.getClass())) {
            return createTask(radioAddress, TaskStatus.UNDONE);
        }
        return null;
    }

    private DeviceTask createTask(long radioAddress, TaskStatus status) {
        Parametrize281Task  dtask = new Parametrize281Task();
        Supercom281Device   dev   = new Supercom281Device();
        dtask.setStatus(status);
        dev.setManufacturerId(KnownManufacturer.Prividex.getMfgId());
        // Only the manufacturer and the radio address are set on the device; its type and version
        // stay null.
        dev.setDeviceType(null);
        dev.setVersion(null);
        dev.setRadioAddress(radioAddress);
        dtask.setDevice(dev);
        return dtask;
    }
}
