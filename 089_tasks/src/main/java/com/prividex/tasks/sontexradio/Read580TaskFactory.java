/*
 * Read580TaskFactory builds Read580Task instances, either from the 580 agent string or from a
 * SUPERCOM_580 known device. Each task gets a new Supercom580Device with the manufacturer id and
 * the radio address set, while its type and version stay null. Unlike the 566 and 581 factories,
 * this one declares no identifier patterns. Requests for another agent or device get null.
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

@ForAgent(Read580TaskFactory.AGENT)
@ForAgentAndKey(value = { @AgentInfo(defaultMfgId = "SON", agent = Read580TaskFactory.AGENT, key = Read580TaskFactory.UI_KEY) }) //$NON-NLS-1$
@ForDevices({
    KnownPrividexDevice.SUPERCOM_580.class 
    })
public class Read580TaskFactory implements TaskFactory, TaskFromAgentFactory, TaskFromDeviceFactory {

    private static final Logger LOG = LoggerFactory.getLogger(Read580TaskFactory.class);    
    
    public final static String UI_KEY = "read580"; //$NON-NLS-1$
    // Read580Task.getAgent returns this constant, so an agent-based create on a stored task
    // matches here.
    public final static String AGENT = "http://www.prividex.com/Son580-read"; //$NON-NLS-1$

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
        
        // Accepts SUPERCOM_580 and any subclass of it. A null device throws a NullPointerException
        // here. New tasks start UNDONE and are dated now.
        if (KnownPrividexDevice.SUPERCOM_580.class.isAssignableFrom(device.getClass()))
            return createTask(radioAddress, TaskStatus.UNDONE, new Date());
        
        return null;
    }

    // Shared by the 2 create methods above.
    private DeviceTask createTask(long radioAddress, TaskStatus status, Date date) {
        // The device type and version are left null, and only the manufacturer id and the radio
        // address are set.
        Read580Task dtask = new Read580Task(date, status);
        Supercom580Device dev = new Supercom580Device();
        dev.setManufacturerId(KnownManufacturer.Prividex.getMfgId());
        dev.setDeviceType(null);
        dev.setVersion(null);
        dev.setRadioAddress(radioAddress);
        dtask.setDevice(dev);
        return dtask;
    }

}
