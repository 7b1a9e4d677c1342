/*
 * Read581TaskFactory builds Read581Task instances, either from the 581 agent string or from a
 * SUPERCOM_581 known device. Each task gets a new Supercom581Device with the manufacturer id and
 * the radio address set, while its type and version stay null. Four identifier patterns route QR
 * codes and article numbers to this agent. Requests for another agent or device get null.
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

@ForAgent(Read581TaskFactory.AGENT)
@ForAgentAndKey(value = { @AgentInfo(defaultMfgId = "SON", agent = Read581TaskFactory.AGENT, key = Read581TaskFactory.UI_KEY) }) //$NON-NLS-1$
@ForDevices({
    KnownPrividexDevice.SUPERCOM_581.class 
    })
@IdPatterns({
    // The first two URL patterns differ only in the trailing qty group. A URL without quantity
    // counts as a device QR code, and a URL with quantity counts as a box QR code. Both require
    // the serial number to have exactly 8 digits.
    @IdPattern(pattern = "^http://qr\\.tefm\\.ch/\\?rub=(0581[A-Z0-9]*)&NS=([0-9]{8}+)&28=([0-9]*)$", //$NON-NLS-1$
            infos = {InfoType.ARTICLE, InfoType.SERIAL_NUMBER, InfoType.CHECKSUM },
            agent = Read581TaskFactory.AGENT,
            type = IdPatternType.DEVICE_QR_CODE
            ),
    @IdPattern(pattern = "^http://qr\\.tefm\\.ch/\\?rub=(0581[A-Z0-9]*)&NS=([0-9]{8}+)&28=([0-9]*)&qty=([0-9]*)$", //$NON-NLS-1$
            infos = {InfoType.ARTICLE, InfoType.SERIAL_NUMBER, InfoType.CHECKSUM, InfoType.QUANTITY },
            agent = Read581TaskFactory.AGENT,
            type = IdPatternType.BOX_QR_CODE
            ),
    @IdPattern(pattern = "^(0581[A-Z0-9]*)$", //$NON-NLS-1$
            infos = InfoType.ARTICLE,
            agent = Read581TaskFactory.AGENT,
            type = IdPatternType.ARTICLE_NUMBER
            ),
    @IdPattern(pattern = "^[8|9|E](SON)12([0-9]{8})$", //$NON-NLS-1$
            infos = {InfoType.MANUFACTURER, InfoType.SERIAL_NUMBER },
            agent = Read581TaskFactory.AGENT,
            type = IdPatternType.DEVICE_QR_CODE
            )    
})
public class Read581TaskFactory implements TaskFactory, TaskFromAgentFactory, TaskFromDeviceFactory {

    private static final Logger LOG = LoggerFactory.getLogger(Read581TaskFactory.class);    
    
    public final static String UI_KEY = "read581"; //$NON-NLS-1$
    // Read581Task.getAgent returns this constant, so an agent-based create on a stored task
    // matches here.
    public final static String AGENT = "http://www.prividex.com/Son581-read"; //$NON-NLS-1$

    @Override
    public DeviceTask create(String agent, String name, String informations, String hint,
            long radioAddress, TaskStatus status, Date date) {
        LOG.info("create " + agent); //$NON-NLS-1$
        
        // Calling equals on the constant means a null agent returns null instead of throwing.
        if (AGENT.equals(agent))
            return createTask(radioAddress, status, date);
        
        return null;
    }

    @Override
    public DeviceTask create(KnownDevice device, String name, String informations, String hint, long radioAddress) {
        LOG.info("create " + device); //$NON-NLS-1$
        
        // Accepts SUPERCOM_581 and any subclass of it. A null device throws a NullPointerException
        // here. New tasks start UNDONE and are dated now.
        if (KnownPrividexDevice.SUPERCOM_581.class.isAssignableFrom(device.getClass()))
            return createTask(radioAddress, TaskStatus.UNDONE, new Date());
        
        return null;
    }

    // Shared by the 2 create methods above.
    private DeviceTask createTask(long radioAddress, TaskStatus status, Date date) {
        // The device type and version are left null, and only the manufacturer id and the radio
        // address are set.
        Read581Task dtask = new Read581Task(date, status);
        Supercom581Device dev = new Supercom581Device();
        dev.setManufacturerId(KnownManufacturer.Prividex.getMfgId());
        dev.setDeviceType(null);
        dev.setVersion(null);
        dev.setRadioAddress(radioAddress);
        dtask.setDevice(dev);
        return dtask;
    }

}
