/*
 * Creates read tasks for the SuperlinkC read agent and for the SUPERLINK_C device. The class
 * annotations bind it to that agent, parse device QR codes and fill in a missing manufacturer.
 * Both create methods hand back an MbssReadTask when the input matches and null otherwise.
 */
package com.prividex.tasks.superlinkc;

import com.prividex.tasks.api.BaseDeviceTask;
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
import com.prividex.tasks.api.annotations.IdPatterns;
import com.prividex.tasks.api.annotations.InfoType;
import com.prividex.tasks.api.annotations.RewritePattern;
import com.prividex.tasks.api.annotations.RewritePatterns;
import com.prividex.tasks.api.annotations.UiKey;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.mbss.impl.tasks.MbssReadTask;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The QR pattern captures the article, serial number, manufacturer and access code in that order.
 * The rewrite pattern inserts a manufacturer when one is absent: "...&28=5&AC=1A2B" becomes
 * "...&28=5&MF=SON&AC=1A2B", which the QR pattern then matches.
 */
@ForAgent(SLCMBusTaskFactory.AGENT)
@ForAgentAndKey(@AgentInfo(agent = SLCMBusTaskFactory.AGENT, key = SLCMBusTaskFactory.UI_KEY, defaultMfgId = "SON"))
@ForDevices(SUPERLINK_C.class)
@IdPatterns({ @IdPattern(pattern = "^http://qr.tefm.ch/\\?rub=(SLC[-A-Z0-9]*)&NS=([0-9]*)&28=[0-9]*&MF=([A-Z]{3})&AC=([0-F]{4})$", type = IdPatternType.DEVICE_QR_CODE, infos = {
		InfoType.ARTICLE, InfoType.SERIAL_NUMBER, InfoType.MANUFACTURER, InfoType.ACCESS_CODE }, agent = SLCMBusTaskFactory.AGENT) })
@RewritePatterns({ @RewritePattern(pattern = "^(http://qr.tefm.ch/\\?rub=SLC[-A-Z0-9]*&NS=[0-9]*&28=[0-9]*)(&AC=[0-F]{4})$", replacement = "$1&MF=SON$2") })
public class SLCMBusTaskFactory implements TaskFromAgentFactory, TaskFromDeviceFactory {

	// A single logger is shared by all instances of the factory.
	private final static Logger LOG = LoggerFactory.getLogger(SLCMBusTaskFactory.class);

	@UiKey
	public static final String UI_KEY = "SuperlinkCRead";
	public static final String AGENT = "http://www.prividex.com/SuperlinkCRead";

	// Only the agent string and status are used; name, informations, hint, radioAddress and date
	// do not affect the result.
	@Override
	public BaseDeviceTask create(String agent, String name, String informations, String hint, long radioAddress,
			TaskStatus status, Date date) {
		LOG.info("create called for agent {} and task name {}", agent, name);
		// Any agent other than AGENT is logged as a warning and gets null, so callers must handle
		// a null return.
		if (AGENT.equals(agent)) {
			MbssReadTask dtask = new MbssReadTask();
			dtask.setStatus(status);
			return dtask;
		}
		LOG.warn("Unsupported agent {}", agent);
		return null;
	}

	// The task for a matching device starts as UNDONE, with the current time as its last action.
	@Override
	public DeviceTask create(KnownDevice device, String name, String informations, String hint,
			long radioAddress) {
		LOG.info("create " + device);
		// SUPERLINK_C, the device named in @ForDevices, matches, and any other device gets null.
		if (SUPERLINK_C.class.isAssignableFrom(device.getClass())) {
			return createTask(radioAddress, TaskStatus.UNDONE, new Date());
		}
		return null;
	}

	// Builds the read task handed out for a SUPERLINK_C device.
	private MbssReadTask createTask(long radioAddress, TaskStatus taskStatus, Date lastAction) {

		MbssReadTask dtask = new MbssReadTask();

		SuperlinkCDevice dev = new SuperlinkCDevice();
		dev.setManufacturerId(KnownManufacturer.Prividex.getMfgId());
		dev.setDeviceType(null);
		dev.setVersion(null);
		return dtask;
	}

}
