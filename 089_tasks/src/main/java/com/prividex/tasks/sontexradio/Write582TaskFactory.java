/*
 * Builds Write582Task instances, each holding a new Supercom582Device set to the given radio
 * address. The agent-string path keeps the supplied status and date, while the known-device path
 * starts the task as UNDONE at the current time; both end in createTask.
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

/** Creates a task for writing the parameters of the Prividex Supercom 582 */
@ForAgent("http://www.prividex.com/Son582-param")
@ForAgentAndKey(@AgentInfo(agent = "http://www.prividex.com/Son582-param",
	key = "write582", defaultMfgId = "SON"))
@ForDevices(KnownPrividexDevice.SUPERCOM_582.class)
public class Write582TaskFactory implements TaskFromAgentFactory {

	private static final Logger LOG = LoggerFactory.getLogger(Write582TaskFactory.class);
	public static final String UI_KEY = "write582";
	public static final String AGENT = "http://www.prividex.com/Son582-param";

	@Override
	public DeviceTask create(String agent, String name, String informations, String hint, long radioAddress, TaskStatus status, Date date) {
		LOG.info("create " + agent);
		// Only the exact Son582-param agent yields a task; a different or null agent returns null,
		// as equals runs on the constant.
		if (Write582TaskFactory.AGENT.equals(agent)) {
			return createTask(radioAddress, status, date);
		}

		return null;
	}

	public DeviceTask create(KnownDevice device, String name, String informations, String hint, long radioAddress) {
		LOG.info("create " + device);
		// True for the Supercom 582 class and its subclasses; a null device throws when getClass
		// is called on it.
		if (KnownPrividexDevice.SUPERCOM_582.class.isAssignableFrom(device.getClass())) {
			return createTask(radioAddress, TaskStatus.UNDONE, new java.util.Date());
		}

		return null;
	}

	private Write582Task createTask(long radioAddress, TaskStatus status, Date lastAction) {

		Write582Task dtask = new Write582Task(lastAction, status);
		Supercom582Device dev = new Supercom582Device();
		dev.setRadioAddress(radioAddress);
		dtask.setDevice(dev);

		return dtask;
	}
}
