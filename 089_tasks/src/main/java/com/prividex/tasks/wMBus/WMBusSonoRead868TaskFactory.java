/*
 * Builds read tasks for one kind of heat cost allocator, either from an agent identifier or from a
 * known-device instance. Both create methods end in createTask. createTask fills a WMBusDevice
 * with a fixed manufacturer, the HCA medium as device type, a fixed version and the caller's radio
 * address, then attaches it to a new WMBusDeviceTask. Input that matches neither the accepted
 * agents nor the device class returns null.
 */
package com.prividex.tasks.wMBus;

import com.prividex.mbuscodec.encoding.metadata.Medium;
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
import com.prividex.tasks.sontexradio.KnownDanfossDevice;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ForAgent(WMBusSonoRead868TaskFactory.AGENT)
@ForAgentAndKey(
	@AgentInfo(
		agent = "http://www.prividex.com/WirelessMBus-read",
		key = WMBusSonoRead868TaskFactory.UI_KEY,
		defaultMfgId = "DFS"
	)
)
@ForDevices({KnownDanfossDevice.SONOREAD_HCA.class}) 
@IdPattern(pattern="^4(DFS)16([0-9]{8})$",infos=InfoType.SERIAL_NUMBER, agent=WMBusSonoRead868TaskFactory.AGENT,type=IdPatternType.DEVICE_QR_CODE)
public class WMBusSonoRead868TaskFactory implements TaskFromAgentFactory, TaskFromDeviceFactory {
	private static final Logger LOG = LoggerFactory.getLogger(WMBusSonoRead868TaskFactory.class);
	// Referenced by the key of the AgentInfo annotation above.
	public static final String UI_KEY = "read868dfs";
	
	public static final String AGENT = "http://www.prividex.com/Dfs868-read";
	@Override
	public DeviceTask create(String agent, String name, String informations, String hint, long radioAddress, TaskStatus status, Date date) {
		LOG.info("create " + agent);
		// Two agent strings are accepted: the generic read agent named in the annotation and
		// AGENT. Any other value gives null, and so does a null agent, because equals is called on
		// the constant.
		if(!"http://www.prividex.com/WirelessMBus-read".equals(agent)) {
			if(!AGENT.equals(agent)) {
				return null;
			} 
		}
		return createTask(radioAddress, status);
	}

	@Override
	public DeviceTask create(KnownDevice device, String name, String informations, String hint, long radioAddress) {
		LOG.info("create "+device);
		
		// Matches by runtime class, so subclasses of the device class also qualify; device must
		// not be null because getClass is called on it.
		if(KnownDanfossDevice.SONOREAD_HCA.class.isAssignableFrom(device.getClass())) {
			// A task created from a device always starts UNDONE, while the agent path takes its
			// status from the caller.
			return createTask(radioAddress, TaskStatus.UNDONE);
		}
		
		return null;
	}
	
	private DeviceTask createTask(long radioAddress, TaskStatus status) {
		WMBusDeviceTask dtask = new WMBusDeviceTask();
		WMBusDevice dev = new WMBusDevice();
		// The task status is set before the device is built and attached; createTask sets nothing
		// else on the task.
		dtask.setStatus(status);
		dev.setManufacturerId(KnownManufacturer.Danfoss.getMfgId());
		dev.setDeviceType(new Integer((int)Medium.HCA.getValue()));
		dev.setVersion(new Integer(0x16));
		dev.setRadioAddress(radioAddress);
		dtask.setDevice(dev);
		return dtask;
	}
}
