/*
 * Registers a task factory for the W1 write agent and the SupercomW1 device type, and builds write
 * tasks for it. The class annotations tie the agent constant to a UI key and a default
 * manufacturer id. They also list regex patterns whose capture groups are read, in order, as the
 * listed info types from scanned box or device QR codes. Both create methods first check that the
 * request belongs to this factory, then share createTask, which puts a new device object holding
 * only the radio address into a new WriteW1RTask.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.DeviceTask;
import com.prividex.tasks.api.TaskFromAgentFactory;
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
import com.prividex.tasks.supercomw1.SupercomW1;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ForAgent(value = WriteW1RTaskFactory.AGENT)
@ForAgentAndKey(value = @AgentInfo(agent = WriteW1RTaskFactory.AGENT, key = WriteW1RTaskFactory.UI_KEY, defaultMfgId = "SON"))
    // <editor-fold defaultstate="collapsed" desc="idpatterns">
@IdPatterns({
    // Capture groups map one-to-one, in order, onto the infos array, so the value after "28=" is
    // read as the checksum and the one after "qty=" as the quantity.
    @IdPattern(pattern = "^http://qr.tefm.ch/\\?rub=(SMW1R[-A-Z0-9]*)&NS=([0-9]*)&AC=[0-9A-F]*&28=([0-9]*)&qty=([0-9]*)&ACS_MD5=[-A-Z0-9]*$",
            infos = {InfoType.ARTICLE, InfoType.SERIAL_NUMBER, InfoType.CHECKSUM, InfoType.QUANTITY},
            agent = WriteW1RTaskFactory.AGENT,
            type = IdPatternType.BOX_QR_CODE),
    @IdPattern(pattern = "^[E](SON)23([0-9]{8})",
            infos = {InfoType.MANUFACTURER, InfoType.SERIAL_NUMBER},
            agent = WriteW1RTaskFactory.AGENT,
            type = IdPatternType.DEVICE_QR_CODE),
    @IdPattern(pattern = "^http://qr.tefm.ch/\\?rub=(SMW1R[-A-Z0-9]*)&NS=([0-9]*)&28=[0-9]*&AC=([0-9A-F]{4})$",
            infos = {InfoType.ARTICLE, InfoType.SERIAL_NUMBER, InfoType.ACCESS_CODE},
            agent = WriteW1RTaskFactory.AGENT,
            type = IdPatternType.DEVICE_QR_CODE),
    @IdPattern(pattern = "^http://qr.tefm.ch/\\?rub=(SMW1R[-A-Z0-9]*)&NS=([0-9]*)&28=[0-9]*&MF=([A-Z]{3})&AC=([0-9A-F]{4})$",
            infos = {InfoType.ARTICLE, InfoType.SERIAL_NUMBER, InfoType.MANUFACTURER, InfoType.ACCESS_CODE},
            agent = WriteW1RTaskFactory.AGENT,
            type = IdPatternType.DEVICE_QR_CODE)
})
// </editor-fold>
@ForDevices(SupercomW1.class)
@SuppressWarnings("unused")
public class WriteW1RTaskFactory implements TaskFromAgentFactory {

    private static final Logger LOG = LoggerFactory.getLogger(WriteW1RTaskFactory.class);
    public static final String UI_KEY = "writeSupercomW1R";
    // Agent identifier matched in create and referenced by the annotations above and by
    // WriteW1RViewHelper; changing it changes which stored or requested agents this factory
    // accepts.
    public static final String AGENT = "http://www.prividex.com/SonSupercomW1R-param";

    @Override
    public DeviceTask create(String agent, String name, String informations, String hint, long radioAddress, TaskStatus status, Date date) {
        LOG.info("create " + agent);
        // Only the exact agent string is accepted, and name, informations and hint are ignored;
        // any other agent, including null, yields null.
        if (WriteW1RTaskFactory.AGENT.equals(agent)) {
            return createTask(radioAddress, status, date);
        }
        return null;
    }

    public DeviceTask create(KnownDevice device, final String name, final String informations, final String hint, final long radioAddress) {
        LOG.info("create " + device);
        // Accepts SupercomW1 or any subclass of it. The device must be non-null because getClass
        // is called on it. A new task starts UNDONE with the current time.
        if (SupercomW1.class.isAssignableFrom(device.getClass())) {
            return createTask(radioAddress, TaskStatus.UNDONE, new Date());
        }
        return null;
    }

    // The device carries nothing but the radio address; all write parameters are filled in on the
    // task later.
    private WriteW1RTask createTask(long radioAddress, TaskStatus status, Date lastAction) {
        WriteW1RTask dtask = new WriteW1RTask(lastAction, status);
        SupercomW1Device dev = new SupercomW1Device();
        dev.setRadioAddress(radioAddress);
        dtask.setDevice(dev);
        return dtask;
    }
}
