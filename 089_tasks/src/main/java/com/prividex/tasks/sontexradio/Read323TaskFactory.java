package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.DeviceTask;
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

@ForAgent(value = Read323TaskFactory.AGENT)
@ForAgentAndKey(@AgentInfo(agent = Read323TaskFactory.AGENT, key = Read323TaskFactory.UI_KEY, defaultMfgId = "SON"))
@ForDevices(KnownPrividexDevice.SUPERCOM_323.class)
public class Read323TaskFactory implements TaskFromAgentFactory, TaskFromDeviceFactory {

	private static final Logger LOG = LoggerFactory.getLogger(Read323TaskFactory.class);

	public static final String UI_KEY = "read323";
	public static final String AGENT = "http://www.prividex.com/Son323-read";

	/**
	 * Creates the proper instance from an agent or task type, an instance of ID (name)
	 * and a task status.
	 * @param agent the selected wallmap agent (task type)
	 * @param name an instance name for saving task
	 * @param informations such as article number, serial number or else
	 * @param hint a pseudo code or a hint provided by the reader itself
	 * @param radioAddress the radio address as a long
	 * @param status the task status
	 * @param date the date of the task's last update
	 * @return a new instance of the device task or null if agent or task type is not supported
	 */
	@Override
	public DeviceTask create(String agent, String name, String informations, String hint, long radioAddress, TaskStatus status, Date date) {
		LOG.info("create {}, date {}", agent, date);
		// Unknown agents yield null so the caller can try another factory.
		if (AGENT.equals(agent)) {
			return createTask(radioAddress, status, date);
		} else {
			return null;
		}

	}

	@Override
	public DeviceTask create(KnownDevice device, String name, String informations, String hint, long radioAddress) {
		LOG.info("create " + device);
		// Subclasses of SUPERCOM_323 are accepted as well; tasks from devices start UNDONE at the
		// current time.
		if (KnownPrividexDevice.SUPERCOM_323.class.isAssignableFrom(device.getClass())) {
			return createTask(radioAddress, TaskStatus.UNDONE, new Date());
		} else {
			return null;
		}
	}
	
	/**
	 * Builds a read task for a Prividex 323 device at the given radio address.
	 */
	private Read323Task createTask(long radioAddress, TaskStatus status, Date lastAction) {
		Read323Task dtask = new Read323Task(lastAction, status);
		
		// Unlike the 281 and 531 factories, the device is built from the radio address alone, with
		// no manufacturer set here.
		Supercom323Device dev = new Supercom323Device (radioAddress);
		dtask.setDevice(dev);

		return dtask;
	}
}
