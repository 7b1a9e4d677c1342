/*
 * Builds Write580Task instances, each holding a new Supercom580Device set to the given radio
 * address. An agent-string request keeps the supplied status and date, while a known-device
 * request starts the task UNDONE with the current time; both go through createTask.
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

/** Creates a task which writes the parameters of the Prividex Supercom 580 */
@ForAgent("http://www.prividex.com/Son580-param")
@ForAgentAndKey(@AgentInfo(agent = "http://www.prividex.com/Son580-param",
	key = "write580", defaultMfgId = "SON"))
@ForDevices(KnownPrividexDevice.SUPERCOM_580.class)
public class Write580TaskFactory implements TaskFromAgentFactory {

	private static final Logger LOG = LoggerFactory.getLogger(Write580TaskFactory.class);
	public static final String UI_KEY = "write580";
	public static final String AGENT = "http://www.prividex.com/Son580-param";

	@Override
	public DeviceTask create(String agent, String name, String informations, String hint, long radioAddress, TaskStatus status, Date date) {
		LOG.info("create " + agent);
		// Only the exact Son580-param agent text produces a task; any other agent, including null,
		// gives null because equals is called on the constant.
		if (Write580TaskFactory.AGENT.equals(agent)) {
			return createTask(radioAddress, status, date);
		}

		return null;
	}

	public DeviceTask create(KnownDevice device, String name, String informations, String hint, long radioAddress) {
		LOG.info("create " + device);
		// True for the Supercom 580 device class and its subclasses; a null device throws on
		// getClass.
		if (KnownPrividexDevice.SUPERCOM_580.class.isAssignableFrom(device.getClass())) {
			return createTask(radioAddress, TaskStatus.UNDONE, new java.util.Date());
		}

		return null;
	}

	private Write580Task createTask(long radioAddress, TaskStatus status, Date lastAction) {

		Write580Task dtask = new Write580Task(lastAction, status);
		Supercom580Device dev = new Supercom580Device();
		dev.setRadioAddress(radioAddress);
		dtask.setDevice(dev);

		return dtask;
	}
}
