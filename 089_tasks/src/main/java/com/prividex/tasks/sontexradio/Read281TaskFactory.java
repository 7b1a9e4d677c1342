/*
 * Creates read tasks for the 281 device along two routes: from an agent identifier string, or from
 * a recognized KnownDevice. Both routes end in createTask, which pairs a new Read281Task with a
 * freshly configured Supercom281Device. The class annotations register the factory under its
 * agent, its UI key and the 281 device class, and declare three identifier patterns it can
 * resolve. An agent or device the factory does not handle yields null rather than an exception.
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
import com.prividex.tasks.api.annotations.IdPattern;
import com.prividex.tasks.api.annotations.IdPatternType;
import com.prividex.tasks.api.annotations.IdPatterns;
import com.prividex.tasks.api.annotations.InfoType;
import com.prividex.tasks.api.warnings.KnownDevice;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ForAgent(value = Read281TaskFactory.AGENT)
@ForAgentAndKey(@AgentInfo(agent = Read281TaskFactory.AGENT, key = Read281TaskFactory.UI_KEY, defaultMfgId = "SON") )
@ForDevices(KnownPrividexDevice.SUPERCOM_281.class)
@IdPatterns (value = {
		@IdPattern (pattern = "^http://qr.tefm.ch/\\?rub=(0281[A-Z0-9]*)&NS=([0-9]*)&28=([0-9]*)$", 
				infos = { InfoType.ARTICLE, InfoType.SERIAL_NUMBER, InfoType.CHECKSUM },
				agent = Read281TaskFactory.AGENT,
				type = IdPatternType.DEVICE_QR_CODE),
		@IdPattern (pattern = "^http://qr.tefm.ch/\\?rub=(0281[A-Z0-9]*)&NS=([0-9]*)&28=([0-9]*)&qty=([0-9]*)$",
				infos = { InfoType.ARTICLE, InfoType.SERIAL_NUMBER, InfoType.CHECKSUM, InfoType.QUANTITY },
				agent = Read281TaskFactory.AGENT,
				type = IdPatternType.BOX_QR_CODE),
		@IdPattern (pattern = "^(0281[A-Z0-9]*)$", 
				infos = { InfoType.ARTICLE },
				agent = Read281TaskFactory.AGENT,
				type = IdPatternType.ARTICLE_NUMBER),
		
})
public class Read281TaskFactory implements TaskFactory, TaskFromAgentFactory, TaskFromDeviceFactory {

	private static final Logger LOG = LoggerFactory.getLogger(Read281TaskFactory.class);
	public static final String UI_KEY = "read281";
	public static final String AGENT = "http://www.prividex.com/Son281-read";

	@Override
	public DeviceTask create(String agent, String name, String informations, String hint, long radioAddress, TaskStatus status, Date date) {
		LOG.info("create " + agent);
		
		// Calling equals on the constant makes a null agent simply return null. The name,
		// informations and hint arguments are not used on this route.
		if (AGENT.equals(agent)) {
			return createTask(radioAddress, status, date);
		} else {
			return null;
		}

	}

	@Override
	public DeviceTask create(KnownDevice device, String name, String informations, String hint, long radioAddress) {
		LOG.info("create " + device);
		// isAssignableFrom accepts the 281 marker class and any subclass of it. The device must be
		// non-null, because getClass is called on it. Tasks created from a device always start
		// UNDONE and are stamped with the current time.
		if (KnownPrividexDevice.SUPERCOM_281.class.isAssignableFrom(device.getClass()) ) {
			return createTask(radioAddress, TaskStatus.UNDONE, new Date());
		} else {
			return null;
		}
	}
	
	/**
	 * Builds a read task for a Prividex 281 device at the given radio address.
	 */
	private DeviceTask createTask(long radioAddress, TaskStatus status, Date lastAction) {
		Read281Task dtask = new Read281Task(lastAction, status);
		
		Supercom281Device dev = new Supercom281Device();
		// Only the radio address varies between tasks. The manufacturer id comes from
		// KnownManufacturer, and device type and version are deliberately set to null.
		dev.setManufacturerId(KnownManufacturer.Prividex.getMfgId());
		dev.setDeviceType(null);
		dev.setVersion(null);
		dev.setRadioAddress(radioAddress);
		
		dtask.setDevice(dev);

		return dtask;
	}

}
