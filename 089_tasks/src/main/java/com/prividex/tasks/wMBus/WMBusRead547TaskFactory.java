/*
 * Builds WMBusDeviceTask instances either from an agent string or from a discovered device. The
 * annotations register it for its own agent, a UI key, one device class and a QR-code ID pattern
 * whose eight middle digits are captured as the serial number. Both create paths go through
 * createTask, which gives every task this factory's AGENT and a new device with a fixed
 * manufacturer ID, no device type, version 3 and the caller's radio address. The name,
 * informations, hint and date arguments are not used.
 */
package com.prividex.tasks.wMBus;

import com.prividex.tasks.api.DeviceTask;
import com.prividex.tasks.api.KnownManufacturer;
import com.prividex.tasks.api.TaskFromAgentFactory;
import com.prividex.tasks.api.TaskFromDeviceFactory;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.annotations.AgentInfo;
import com.prividex.tasks.api.annotations.ForAgent;
import com.prividex.tasks.api.annotations.ForAgentAndKey;
import com.prividex.tasks.api.annotations.ForDevices;
import com.prividex.tasks.api.annotations.IdPattern;
import com.prividex.tasks.api.annotations.IdPatternType;
import com.prividex.tasks.api.annotations.InfoType;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.sontexradio.KnownPrividexWMBusDevice;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ForAgent(WMBusRead547TaskFactory.AGENT)
@ForAgentAndKey(
        value = @AgentInfo(
                agent = "http://www.prividex.com/WirelessMBus-read",
                key = WMBusRead547TaskFactory.UI_KEY,
                defaultMfgId = "ARF"
                ))
@ForDevices(value = KnownPrividexWMBusDevice.SUPERCOM_547.class)
@IdPattern(pattern = "^0646([0-9]{8}+)0307$",
           infos = InfoType.SERIAL_NUMBER,
           type = IdPatternType.DEVICE_QR_CODE,
           agent = WMBusRead547TaskFactory.AGENT)
public class WMBusRead547TaskFactory
        implements TaskFromAgentFactory, TaskFromDeviceFactory
{

    private static final Logger LOG = LoggerFactory.getLogger(WMBusRead547TaskFactory.class);

    public static final String UI_KEY = "read547";

    public static final String AGENT = "http://www.prividex.com/Son547-read";

    /**
     * Create WMBusDeviceTask for the given agent
     */
    @Override
    public DeviceTask create(
        final String agent, final String name, final String informations, final String hint,
        final long radioAddress, final TaskStatus status, final Date date)
    {
        LOG.info("create " + agent);
        // check the agent, only known agents are allowed
        if (!"http://www.prividex.com/WirelessMBus-read".equals(agent)
                && !"http://www.prividex.com/Son547-read".equals(agent)) {
            // Any agent other than the two listed gives null, so callers must handle a missing
            // task.
            return null;
        }
        // The caller's status is passed on; only this path lets it differ from UNDONE.
        return createTask(radioAddress, status);
    }

    /**
     * Create WMBusDeviceTask for discovered (known) device
     */
    @Override
    public DeviceTask create(
            final KnownDevice device, final String name, final String informations, final String hint,
            final long radioAddress)
    {
        LOG.info("create " + device);
        // isAssignableFrom also accepts subclasses of the registered device class; any other
        // device gives null.
        if (KnownPrividexWMBusDevice.SUPERCOM_547.class.isAssignableFrom(device.getClass())) {
            return createTask(radioAddress, TaskStatus.UNDONE);
        } else {
            return null;
        }
    }
    
    private DeviceTask createTask(final long radioAddress, TaskStatus status)
    {
        WMBusDeviceTask dtask;

        // Uses AGENT even when the generic agent was requested, so getAgent on the result always
        // reports this factory's agent.
        dtask = new WMBusDeviceTask(AGENT);

        WMBusDevice dev = new WMBusDevice();
        // Status is set before any listener can be registered, so this notification reaches
        // nobody.
        dtask.setStatus(status);
        dev.setManufacturerId(KnownManufacturer.AdeunisRF.getMfgId());
        dev.setDeviceType(null);
        dev.setVersion(new Integer(3));
        dev.setRadioAddress(radioAddress);
        dtask.setDevice(dev);
        
        return dtask;
    }
}
