/*
 * Builds read tasks for the 7x9 device from an agent string or from a recognized known device, and
 * also implements the agent- and device-based factory interfaces. The annotations register its
 * agent, UI key and device kind plus three id patterns: two QR-code forms and a bare article
 * number. Both create paths end in createTask, which builds a Read7x9Task with a new
 * Supercal7x9Device for the given radio address.
 */
package com.prividex.tasks.supercal7x9;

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
import com.prividex.tasks.sontexradio.KnownPrividexDevice;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ForAgent(Read7x9TaskFactory.AGENT)
@ForAgentAndKey(@AgentInfo(agent = Read7x9TaskFactory.AGENT, key = Read7x9TaskFactory.UI_KEY,defaultMfgId="SON"))
@ForDevices(KnownPrividexDevice.SUPERCAL_7x9.class)
@IdPatterns({ 
	@IdPattern(pattern = Supercal7x9Device.QR_CODE_PATTERN_RADIO_STX_ARTICLE_SN, 
			   type = IdPatternType.DEVICE_QR_CODE, agent = Read7x9TaskFactory.AGENT, infos = {InfoType.ARTICLE,InfoType.SERIAL_NUMBER}),

	@IdPattern(pattern = Supercal7x9Device.HERSTELLERUEBERGREIFENDE_ID_PATTERN_SON, 
			   type = IdPatternType.DEVICE_QR_CODE, agent = Read7x9TaskFactory.AGENT, infos = {InfoType.MANUFACTURER,InfoType.SERIAL_NUMBER}),

	@IdPattern(pattern = Supercal7x9Device.ARTICLE_RADIO_STX_PATTERN, 
		       type = IdPatternType.ARTICLE_NUMBER, agent = Read7x9TaskFactory.AGENT, infos = {InfoType.ARTICLE})

})
public class Read7x9TaskFactory implements TaskFactory,TaskFromAgentFactory,TaskFromDeviceFactory {

	private static final Logger LOG = LoggerFactory.getLogger(Read7x9TaskFactory.class);
	public static final String UI_KEY = "read7x9";
	// Read7x9Task.getAgent returns this value and create accepts only this value, so the two stay
	// tied to the same constant.
	public static final String AGENT = "http://www.prividex.com/Son7x9-read";

	public Read7x9TaskFactory() {}
	
	@Override
	public DeviceTask create(String agent, String name, String informations, String hint, long radioAddress, TaskStatus status, Date date) {
		LOG.info("create "+agent);
		// Only the exact AGENT string matches; the caller's status and date are passed through
		// unchanged, and any other agent, including null, gives null.
		if(AGENT.equals(agent)) {
			return createTask(radioAddress, status,date);
		}
		return null;
	}


	@Override
	public DeviceTask create(final KnownDevice device,final String name, final String informations, final String hint, final long radioAddress) {
		LOG.info("create "+device);
		// device must be non-null; a matching device yields an UNDONE task whose last-update date
		// is the current time.
		if(KnownPrividexDevice.SUPERCAL_7x9.class.isAssignableFrom(device.getClass())) {
			return createTask(radioAddress, TaskStatus.UNDONE, new Date());
		}
		
		return null;
	}

	private DeviceTask createTask(final long radioAddress, final TaskStatus status, final Date date) {
		Read7x9Task dtask = new Read7x9Task(date,status);
		Supercal7x9Device dev = new Supercal7x9Device(radioAddress);
		dtask.setStatus(status);
		// The manufacturer id is always taken from KnownManufacturer.Prividex; device type and
		// version stay null, as the device constructor left them.
		dev.setManufacturerId(KnownManufacturer.Prividex.getMfgId());
		dev.setDeviceType(null);
		dev.setVersion(null);
		dtask.setDevice(dev);
		return dtask;
	}

}
