/*
 * Builds Write566Task instances, each bound to a new Prividex566Device carrying the given radio
 * address, either from an agent string (keeping the caller's status and date) or from a known
 * device (starting UNDONE at the current time). The class annotations also declare a QR-code
 * pattern whose two groups map in order to manufacturer and serial number, so a code such as
 * 4SON1112345678 yields SON and 12345678. That pattern is tied to the 566 read agent, not to the
 * param agent handled here.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.DeviceTask;
import com.prividex.tasks.api.TaskFromAgentFactory;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.annotations.AgentInfo;
import com.prividex.tasks.api.annotations.ForAgent;
import com.prividex.tasks.api.annotations.ForAgentAndKey;
import com.prividex.tasks.api.annotations.ForDevices;
import com.prividex.tasks.api.annotations.IdPattern;
import com.prividex.tasks.api.annotations.IdPatternType;
import com.prividex.tasks.api.annotations.InfoType;
import com.prividex.tasks.api.warnings.KnownDevice;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Creates a task which writes the parameters of the Prividex 566 */
@ForAgent("http://www.prividex.com/Son566-param")
@ForAgentAndKey(@AgentInfo(agent = "http://www.prividex.com/Son566-param",
	key = "write566", defaultMfgId = "SON"))
@ForDevices(KnownPrividexDevice.PRIVIDEX_566.class)
@IdPattern(pattern = "^4(SON)11([0-9]{8})", infos = { InfoType.MANUFACTURER, InfoType.SERIAL_NUMBER },
	agent = "http://www.prividex.com/Son566-read",
	type = IdPatternType.DEVICE_QR_CODE)
public class Write566TaskFactory implements TaskFromAgentFactory {

	private static final Logger LOG = LoggerFactory.getLogger(Write566TaskFactory.class);
	public static final String UI_KEY = "write566";
	public static final String AGENT = "http://www.prividex.com/Son566-param";

	@Override
	public DeviceTask create(String agent, String name, String informations, String hint, long radioAddress, TaskStatus status, Date date) {
		LOG.info("create " + agent);
		// Calling equals on the constant means a null agent gives false, so the result is null
		// rather than an exception.
		if (Write566TaskFactory.AGENT.equals(agent)) {
			return createTask(radioAddress, status, date);
		}

		return null;
	}

	public DeviceTask create(KnownDevice device, String name, String informations, String hint, long radioAddress) {
		LOG.info("create " + device);
		// Matches the 566 class or a subclass; a null device would fail on getClass before any
		// check.
		if (KnownPrividexDevice.PRIVIDEX_566.class.isAssignableFrom(device.getClass())) {
			return createTask(radioAddress, TaskStatus.UNDONE, new java.util.Date());
		}

		return null;
	}

	private Write566Task createTask(long radioAddress, TaskStatus status, Date lastAction) {

		Write566Task dtask = new Write566Task(lastAction, status);
		Prividex566Device dev = new Prividex566Device();
		dev.setRadioAddress(radioAddress);
		dtask.setDevice(dev);

		return dtask;
	}
}
