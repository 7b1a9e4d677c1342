/*
 * Builds Write556Task instances, each bound to a new Prividex556Device that carries the given
 * radio address. Both public create methods lead to the private createTask. The one keyed by an
 * agent string keeps the caller's status and date. The one keyed by a known device starts the task
 * as UNDONE, stamped with the current time.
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

/** Creates a task which writes the parameters of the Prividex 556 */
@ForAgent("http://www.prividex.com/Son556-param")
@ForAgentAndKey(@AgentInfo(agent = "http://www.prividex.com/Son556-param",
	key = "write556", defaultMfgId = "SON"))
@ForDevices(KnownPrividexDevice.PRIVIDEX_556.class)
public class Write556TaskFactory implements TaskFromAgentFactory {

	private static final Logger LOG = LoggerFactory.getLogger(Write556TaskFactory.class);
	public static final String UI_KEY = "write556";
	public static final String AGENT = "http://www.prividex.com/Son556-param";

	@Override
	public DeviceTask create(String agent, String name, String informations, String hint, long radioAddress, TaskStatus status, Date date) {
		LOG.info("create " + agent);
		// The constant is the receiver of equals, so a null or unknown agent yields false and the
		// method returns null instead of a task.
		if (Write556TaskFactory.AGENT.equals(agent)) {
			return createTask(radioAddress, status, date);
		}

		return null;
	}

	public DeviceTask create(KnownDevice device, String name, String informations, String hint, long radioAddress) {
		LOG.info("create " + device);
		// Accepts the 556 device class or any subclass of it; device must not be null, since
		// getClass is called on it.
		if (KnownPrividexDevice.PRIVIDEX_556.class.isAssignableFrom(device.getClass())) {
			return createTask(radioAddress, TaskStatus.UNDONE, new java.util.Date());
		}

		return null;
	}

	private Write556Task createTask(long radioAddress, TaskStatus status, Date lastAction) {

		Write556Task dtask = new Write556Task(lastAction, status);
		Prividex556Device dev = new Prividex556Device();
		dev.setRadioAddress(radioAddress);
		dtask.setDevice(dev);

		return dtask;
	}
}
