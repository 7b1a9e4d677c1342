/*
 * Creates read tasks for the 531 device, either from a matching agent identifier or from a device
 * that is the SUPERCAL_531 marker class or a subclass of it. Both routes go through createTask,
 * which pairs a Read531Task with a new Supercom531Device. A device-created task starts UNDONE and
 * is stamped with the current time. Anything else yields null.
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

/**
 * The TaskFactory for Prividex 531 read tasks
 */
@ForAgent(value = Read531TaskFactory.AGENT)
@ForAgentAndKey(@AgentInfo(agent = Read531TaskFactory.AGENT, key = Read531TaskFactory.UI_KEY, defaultMfgId = "SON") )
@ForDevices({KnownPrividexDevice.SUPERCAL_531.class})
public class Read531TaskFactory implements TaskFactory, TaskFromAgentFactory, TaskFromDeviceFactory {

	private static final Logger LOG = LoggerFactory.getLogger(Read531TaskFactory.class);
	public static final String UI_KEY = "read531";
	public static final String AGENT = "http://www.prividex.com/Son531-read";

	@Override
	public DeviceTask create(String agent, String name, String informations, String hint, long radioAddress, TaskStatus status, Date date) {
		LOG.info("create " + agent);
		// A null agent returns null without error. The name, informations and hint arguments are
		// ignored.
		if (AGENT.equals(agent)) {
			return createTask(radioAddress, status, date); 
		} else {
			return null;
		}

	}

	@Override
	public DeviceTask create(KnownDevice device, String name, String informations, String hint, long radioAddress) {
		LOG.info("create " + device);
		// getClass is called on the device, so the device must not be null.
		if (KnownPrividexDevice.SUPERCAL_531.class.isAssignableFrom(device.getClass()) ) {
			return createTask(radioAddress, TaskStatus.UNDONE, new Date());
		} else {
			return null;
		}
	}
	
	/**
	 * Builds a read task for a Prividex 531 device at the given radio address.
	 */
	private DeviceTask createTask(long radioAddress, TaskStatus status, Date date) {
		Read531Task dtask = new Read531Task(date, status);
		
		// Only the radio address differs per task. The manufacturer id comes from
		// KnownManufacturer, and device type and version are left null.
		Supercom531Device dev = new Supercom531Device();
		dev.setManufacturerId(KnownManufacturer.Prividex.getMfgId());
		dev.setDeviceType(null);
		dev.setVersion(null);
		dev.setRadioAddress(radioAddress);
		
		dtask.setDevice(dev);
		
		return dtask;
	}

}
