/*
 * Builds 583 write tasks in one of two ways: from an agent string or from a known device type.
 * Both routes go through createTask, which attaches a new device carrying the given radio address.
 * The class annotations register the factory for the agent, for its UI key with a default
 * manufacturer id, and for the 583 device type. Requests for any other agent or device return
 * null.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.DeviceTask;
import com.prividex.tasks.api.TaskFromAgentFactory;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.annotations.AgentInfo;
import com.prividex.tasks.api.annotations.ForAgent;
import com.prividex.tasks.api.annotations.ForAgentAndKey;
import com.prividex.tasks.api.annotations.ForDevices;
import com.prividex.tasks.api.warnings.KnownDevice;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ForAgent(value = Write583TaskFactory.AGENT)
@ForAgentAndKey({ @AgentInfo(agent = Write583TaskFactory.AGENT, key = Write583TaskFactory.UI_KEY, defaultMfgId = "SON") })
@ForDevices({ KnownPrividexDevice.SUPERCOM_583.class })
public class Write583TaskFactory implements TaskFromAgentFactory {

	private static final Logger LOG = LoggerFactory.getLogger(Write583TaskFactory.class);

	public static final String UI_KEY = "write583";
	// Equal to the agent string that Write583Task.getAgent returns. The agent-based create accepts
	// only this exact value.
	public static final String AGENT = "http://www.prividex.com/Son583-param";

	@Override
	public DeviceTask create(String agent, String name, String informations, String hint, long radioAddress, TaskStatus status, Date date) {
		LOG.info("create " + agent);
		if (AGENT.equals(agent)) {
			return createTask(radioAddress, status, date);		}
		return null;
	}

	public DeviceTask create(KnownDevice device, String name, String informations, String hint, long radioAddress) {
		LOG.info("create " + device);
		// Tests the runtime class of the device against the 583 marker class, so subclasses also
		// match. A null device throws a NullPointerException here.
		if (KnownPrividexDevice.SUPERCOM_583.class.isAssignableFrom(device.getClass())) {
			// A task created from a device always starts as UNDONE, with the current time as its
			// last action.
			return createTask(radioAddress, TaskStatus.UNDONE, new Date());
		}
		return null;
	}

	// Each call creates a new task and a new device object, sets the radio address on the device
	// and attaches it through setDevice.
	private Write583Task createTask(long radioAddress, TaskStatus status, Date lastAction) {
		Write583Task dtask = new Write583Task(lastAction, status);
		Supercom583Device dev = new Supercom583Device();
		dev.setRadioAddress(radioAddress);
		dtask.setDevice(dev);
		return dtask;
	}
}
