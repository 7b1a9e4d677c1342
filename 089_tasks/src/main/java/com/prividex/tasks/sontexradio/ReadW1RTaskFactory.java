/*
 * Creates read tasks for W1R devices and, through its annotations, registers the agent, UI key and
 * device class, plus the patterns used to read identifiers from box codes, device codes and
 * article numbers. Both create methods lead to createTask, which pairs a new ReadW1RTask with a
 * SupercomW1Device built from the radio address. An unknown agent or another device type gives
 * null.
 */
package com.prividex.tasks.sontexradio;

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
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.supercomw1.SupercomW1;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory for creating Supercom W1R read tasks.
 */
@ForAgent(ReadW1RTaskFactory.AGENT)
@ForAgentAndKey(@AgentInfo(key = ReadW1RTaskFactory.UI_KEY, agent = ReadW1RTaskFactory.AGENT, defaultMfgId = "SON"))
@ForDevices(SupercomW1.class)
@IdPatterns({
	// Capture groups follow the order of infos. The short device code needs a leading E, then the
	// SON group, the digits 23 and an eight-digit serial, so E followed by SON2312345678 yields
	// manufacturer SON and serial 12345678; the pattern sets no end anchor. The article-number
	// pattern is anchored only at the end, so it takes the trailing SMW1R code, which needs 4 to
	// 24 further characters. The rewrite inserts MF=SON before AC in a label URL that lacks MF,
	// giving the shape of the fourth pattern.
	@IdPattern(agent = ReadW1RTaskFactory.AGENT, infos = { InfoType.ARTICLE,
			InfoType.SERIAL_NUMBER, InfoType.CHECKSUM, InfoType.QUANTITY}, type = IdPatternType.BOX_QR_CODE, pattern = "^http://qr.tefm.ch/\\?rub=(SMW1R[-A-Z0-9]*)&NS=([0-9]*)&AC=[0-9A-F]*&28=([0-9]*)&qty=([0-9]*)&ACS_MD5=[-A-Z0-9]*$"),
	@IdPattern(agent = ReadW1RTaskFactory.AGENT, infos = { InfoType.MANUFACTURER, InfoType.SERIAL_NUMBER}, type = IdPatternType.DEVICE_QR_CODE, pattern = "^[E](SON)23([0-9]{8})"),
	@IdPattern(agent = ReadW1RTaskFactory.AGENT, infos = { InfoType.ARTICLE,
			InfoType.SERIAL_NUMBER, InfoType.ACCESS_CODE }, type = IdPatternType.DEVICE_QR_CODE, pattern = "^http://qr.tefm.ch/\\?rub=(SMW1R[-A-Z0-9]*)&NS=([0-9]*)&28=[0-9]*&AC=([0-9A-F]{4})$"),
	@IdPattern(agent = ReadW1RTaskFactory.AGENT, infos = { InfoType.ARTICLE,
			InfoType.SERIAL_NUMBER, InfoType.MANUFACTURER, InfoType.ACCESS_CODE }, type = IdPatternType.DEVICE_QR_CODE, pattern = "^http://qr.tefm.ch/\\?rub=(SMW1R[-A-Z0-9]*)&NS=([0-9]*)&28=[0-9]*&MF=([A-Z]{3})&AC=([0-9A-F]{4})$"),
	@IdPattern(agent = ReadW1RTaskFactory.AGENT, infos = InfoType.ARTICLE, type = IdPatternType.ARTICLE_NUMBER, pattern = "(SMW1R[-A-Z0-9]{4,24})$")
})
@RewritePatterns({@RewritePattern(pattern="^(http://qr.tefm.ch/\\?rub=SMW1[-A-Z0-9]*&NS=[0-9]*&28=[0-9]*)(&AC=[0-9A-F]{4})$", replacement="$1&MF=SON$2")})
public class ReadW1RTaskFactory implements TaskFromAgentFactory,
		TaskFromDeviceFactory {

	private static final Logger LOG = LoggerFactory
			.getLogger(ReadW1RTaskFactory.class);

	public static final String UI_KEY = "readSupercomW1R";
	// The only agent string the first create accepts; ReadW1RTask.getAgent and ReadW1RViewHelper
	// refer to it too.
	public static final String AGENT = "http://www.prividex.com/SonSupercomW1R-read";

	/**
	 * @see com.prividex.tasks.api.TaskFromAgentFactory#create(java.lang.String,
	 *      java.lang.String, java.lang.String, java.lang.String, long,
	 *      com.prividex.tasks.api.TaskStatus, java.util.Date)
	 */
	@Override
	public DeviceTask create(String agent, // NOSONAR
			String name, String informations, String hint, // NOSONAR
			long radioAddress, // NOSONAR
			TaskStatus status, Date date) {// NOSONAR
		LOG.info("create {}, date {}", agent, date);

		// Case-sensitive exact match; a null or other agent gives null.
		if (AGENT.equals(agent)) {

			return createTask(radioAddress, status, date);
		}
		return null;
	}

	/**
	 * @see com.prividex.tasks.api.TaskFromDeviceFactory#create(com.prividex.tasks.api.warnings.KnownDevice,
	 *      java.lang.String, java.lang.String, java.lang.String, long)
	 */
	@Override
	public DeviceTask create(KnownDevice device, String name, String informations,
			String hint, long radioAddress) { // NOSONAR

		LOG.info("create " + device);

		// Accepts SupercomW1 or any subtype, and a null device throws on getClass(). Tasks built
		// here start UNDONE at the current time.
		if (SupercomW1.class.isAssignableFrom(device.getClass())) {
			return createTask(radioAddress, TaskStatus.UNDONE, new Date());
		}

		return null;
	}

	// The new device carries only the radio address and the Prividex manufacturer id. Type and
	// version are left null.
	private ReadW1RTask createTask(long radioAddress, TaskStatus status,
			Date lastAction) {

		ReadW1RTask dtask = new ReadW1RTask(lastAction, status);

		SupercomW1Device dev = new SupercomW1Device(radioAddress);
		dev.setManufacturerId(KnownManufacturer.Prividex.getMfgId());
		dev.setDeviceType(null);
		dev.setVersion(null);
		dtask.setDevice(dev);
		return dtask;
	}

}
