/*
 * Registers a task factory for the W2 write agent and the SupercomW2 device type, and builds write
 * tasks for it. The annotations tie the agent constant to a UI key and a default manufacturer id.
 * They also declare regex patterns whose capture groups are read, in order, as the listed info
 * types from box or device QR codes. Both create methods check that the request is meant for this
 * factory, then share createTask, which wraps a fresh device object carrying only the radio
 * address in a new WriteW2RTask.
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
import com.prividex.tasks.supercomw2.SupercomW2;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ForAgent(value = WriteW2RTaskFactory.AGENT)
@ForAgentAndKey(value = @AgentInfo(agent = WriteW2RTaskFactory.AGENT, key = WriteW2RTaskFactory.UI_KEY, defaultMfgId = "SON"))
// <editor-fold defaultstate="collapsed" desc="idpatterns">
@IdPatterns({
    // Groups map in order onto the infos array: article, serial number, the value after "28=" as
    // checksum, and the value after "qty=" as quantity.
    @IdPattern(pattern = "^http://qr.tefm.ch/\\?rub=(SMW2R[-A-Z0-9]*)&NS=([0-9]*)&AC=[0-9A-F]*&28=([0-9]*)&qty=([0-9]*)&ACS_MD5=[-A-Z0-9]*$",
            infos = {InfoType.ARTICLE, InfoType.SERIAL_NUMBER, InfoType.CHECKSUM, InfoType.QUANTITY},
            agent = WriteW2RTaskFactory.AGENT,
            type = IdPatternType.BOX_QR_CODE),
    @IdPattern(pattern = "^[E](SON)25([0-9]{8})",
            infos = {InfoType.MANUFACTURER, InfoType.SERIAL_NUMBER},
            agent = WriteW2RTaskFactory.AGENT,
            type = IdPatternType.DEVICE_QR_CODE),
    @IdPattern(pattern = "^http://qr.tefm.ch/\\?rub=(SMW2R[-A-Z0-9]*)&NS=([0-9]*)&28=[0-9]*&AC=([0-9A-F]{4})$",
            infos = {InfoType.ARTICLE, InfoType.SERIAL_NUMBER, InfoType.ACCESS_CODE},
            agent = WriteW2RTaskFactory.AGENT,
            type = IdPatternType.DEVICE_QR_CODE),
    @IdPattern(pattern = "^http://qr.tefm.ch/\\?rub=(SMW2R[-A-Z0-9]*)&NS=([0-9]*)&28=[0-9]*&MF=([A-Z]{3})&AC=([0-9A-F]{4})$",
            infos = {InfoType.ARTICLE, InfoType.SERIAL_NUMBER, InfoType.MANUFACTURER, InfoType.ACCESS_CODE},
            agent = WriteW2RTaskFactory.AGENT,
            type = IdPatternType.DEVICE_QR_CODE)
})
// </editor-fold>
@ForDevices(SupercomW2.class)
@SuppressWarnings("unused")
public class WriteW2RTaskFactory implements TaskFromAgentFactory {

    private static final Logger LOG = LoggerFactory.getLogger(WriteW2RTaskFactory.class);
    public static final String UI_KEY = "writeSupercomW2R";
    // Matched in create and referenced by the annotations, WriteW2RTask.getAgent and
    // WriteW2RViewHelper; all of them must agree for tasks to be recognised.
    public static final String AGENT = "http://www.prividex.com/SonSupercomW2R-param";

    @Override
    public DeviceTask create(String agent, String name, String informations, String hint, long radioAddress, TaskStatus status, Date date) {
        LOG.info("create " + agent);
        // Requires the exact agent string and ignores name, informations and hint; any other
        // value, null included, returns null.
        if (WriteW2RTaskFactory.AGENT.equals(agent)) {
            return createTask(radioAddress, status, date);
        }
        return null;
    }

    public DeviceTask create(KnownDevice device, final String name, final String informations, final String hint, final long radioAddress) {
        LOG.info("create " + device);
        // Accepts SupercomW2 or a subclass; device must not be null since getClass is called on
        // it. New tasks start UNDONE, stamped with the current time.
        if (SupercomW2.class.isAssignableFrom(device.getClass())) {
            return createTask(radioAddress, TaskStatus.UNDONE, new Date());
        }
        return null;
    }

    // Only the radio address is set on the new device; write parameters are filled in on the task
    // afterwards.
    private WriteW2RTask createTask(long radioAddress, TaskStatus status, Date lastAction) {
        WriteW2RTask dtask = new WriteW2RTask(lastAction, status);
        SupercomW2Device dev = new SupercomW2Device();
        dev.setRadioAddress(radioAddress);
        dtask.setDevice(dev);
        return dtask;
    }
}
