/*
 * Builds Write581Task instances, each holding a new Supercom581Device set to the given radio
 * address. A request by agent string keeps the caller's status and date, and a request by known
 * device starts the task as UNDONE at the current time; both share createTask.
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

/** Creates a task for writing the parameters of the Prividex Supercom 581 */
@ForAgent("http://www.prividex.com/Son581-param")
@ForAgentAndKey(@AgentInfo(agent = "http://www.prividex.com/Son581-param",
	key = "write581", defaultMfgId = "SON"))
@ForDevices(KnownPrividexDevice.SUPERCOM_581.class)
public class Write581TaskFactory implements TaskFromAgentFactory {

	private static final Logger LOG = LoggerFactory.getLogger(Write581TaskFactory.class);
	public static final String UI_KEY = "write581";
	public static final String AGENT = "http://www.prividex.com/Son581-param";

	@Override
	public DeviceTask create(String agent, String name, String informations, String hint, long radioAddress, TaskStatus status, Date date) {
		LOG.info("create " + agent);
		// Any agent other than the exact Son581-param text, null included, returns null, since
		// equals is invoked on the constant.
		if (Write581TaskFactory.AGENT.equals(agent)) {
			return createTask(radioAddress, status, date);
		}

		return null;
	}

	public DeviceTask create(KnownDevice device, String name, String informations, String hint, long radioAddress) {
		LOG.info("create " + device);
		// Accepts the Supercom 581 class or a subclass of it; device must be non-null because
		// getClass is called directly.
		if (KnownPrividexDevice.SUPERCOM_581.class.isAssignableFrom(device.getClass())) {
			return createTask(radioAddress, TaskStatus.UNDONE, new java.util.Date());
		}

		return null;
	}

	private Write581Task createTask(long radioAddress, TaskStatus status, Date lastAction) {

		Write581Task dtask = new Write581Task(lastAction, status);
		Supercom581Device dev = new Supercom581Device();
		dev.setRadioAddress(radioAddress);
		dtask.setDevice(dev);

		return dtask;
	}
}
