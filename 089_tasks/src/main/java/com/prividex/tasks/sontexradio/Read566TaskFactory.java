/*
 * Read566TaskFactory builds Read566Task instances, either from an agent string or from a known
 * device. In both cases it attaches a new Prividex566Device that has the manufacturer id and the
 * radio address set. The annotations register the agent, the UI key, the 566 device class and
 * three identifier patterns that route scanned codes to this agent. Both create methods return
 * null when the request is meant for another agent or device.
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

@ForAgent(Read566TaskFactory.AGENT)
@ForAgentAndKey(@AgentInfo(defaultMfgId = "SON", agent = Read566TaskFactory.AGENT, key = Read566TaskFactory.UI_KEY)) //$NON-NLS-1$
@ForDevices({    
    KnownPrividexDevice.PRIVIDEX_566.class            
})
@IdPatterns({
    // The box QR URL captures the article number starting with 0566, the serial number, the
    // checksum and the quantity. The device QR code captures the SON manufacturer and an 8-digit
    // serial. The last pattern matches a bare 0566 article number.
    @IdPattern(pattern = "^http://qr.tefm.ch/\\?rub=(0566[A-Z0-9]*)&NS=([0-9]*)&28=([0-9]*)&qty=([0-9]*)$", //$NON-NLS-1$
            infos = {InfoType.ARTICLE, InfoType.SERIAL_NUMBER, InfoType.CHECKSUM, InfoType.QUANTITY },
            agent = Read566TaskFactory.AGENT,
            type = IdPatternType.BOX_QR_CODE
            ),
    @IdPattern(pattern = "^4(SON)11([0-9]{8})", //$NON-NLS-1$
            infos = {InfoType.MANUFACTURER, InfoType.SERIAL_NUMBER },
            agent = Read566TaskFactory.AGENT,
            type = IdPatternType.DEVICE_QR_CODE
            ),
    @IdPattern(pattern = "^(0566[A-Z0-9]*)$", //$NON-NLS-1$
            infos = InfoType.ARTICLE,
            agent = Read566TaskFactory.AGENT,
            type = IdPatternType.ARTICLE_NUMBER
            )
})
public class Read566TaskFactory implements TaskFactory, TaskFromAgentFactory, TaskFromDeviceFactory {

    private static final Logger LOG = LoggerFactory.getLogger(Read566TaskFactory.class);    
    
    public final static String UI_KEY = "read566"; //$NON-NLS-1$
    // Read566Task.getAgent returns this constant, so a task rebuilt from its agent comes back
    // through this factory.
    public final static String AGENT = "http://www.prividex.com/Son566-read"; //$NON-NLS-1$

    @Override
    public DeviceTask create(String agent, String name, String informations, String hint,
            long radioAddress, TaskStatus status, Date date) {
        // Every call is logged, including calls for other agents.
        LOG.info("create " + agent ); //$NON-NLS-1$

        // Calling equals on the constant means a null agent gives null instead of throwing.
        if (AGENT.equals(agent))
            return createTask(radioAddress, status, date);
        
        return null;
    }

    @Override
    public DeviceTask create(KnownDevice device, String name, String informations, String hint, long radioAddress) {
        LOG.info("create " + device); //$NON-NLS-1$
        
        // Accepts PRIVIDEX_566 and any subclass of it. A null device throws a NullPointerException
        // here.
        if (KnownPrividexDevice.PRIVIDEX_566.class.isAssignableFrom(device.getClass()))
            return createTask(radioAddress, TaskStatus.UNDONE, new Date());

        return null;
    }

    // Shared by the 2 create methods above.
    private DeviceTask createTask(long radioAddress, TaskStatus status, Date date) {
        // The task takes the caller's date and status. The device gets only a manufacturer id and
        // a radio address, while its type and version stay null.
        Read566Task dtask = new Read566Task(date, status);
        Prividex566Device dev = new Prividex566Device();
        dev.setManufacturerId(KnownManufacturer.Prividex.getMfgId());
        dev.setDeviceType(null);
        dev.setVersion(null);
        dev.setRadioAddress(radioAddress);
        dtask.setDevice(dev);
        return dtask;
    }

}
