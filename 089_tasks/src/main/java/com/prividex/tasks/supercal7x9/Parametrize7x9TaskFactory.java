/*
 * Builds parametrization tasks for the 7x9 device, either from an agent string or from a
 * recognized known device. The class annotations bind the factory to its agent constant, UI key
 * and device kind, and register two QR-code id patterns for it. Both public create methods end in
 * createTask, which pairs a new Parametrize7x9Task with a fresh Supercal7x9Device carrying the
 * given radio address.
 */
package com.prividex.tasks.supercal7x9;

import com.prividex.tasks.api.DeviceTask;
import com.prividex.tasks.api.KnownManufacturer;
import com.prividex.tasks.api.TaskFactory;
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

@ForAgent(Parametrize7x9TaskFactory.AGENT)
@ForAgentAndKey(@AgentInfo(agent = Parametrize7x9TaskFactory.AGENT, key = Parametrize7x9TaskFactory.UI_KEY,defaultMfgId="SON"))
@ForDevices(KnownPrividexDevice.SUPERCAL_7x9.class)
@IdPatterns({
	@IdPattern(pattern = Supercal7x9Device.QR_CODE_PATTERN_RADIO_STX_ARTICLE_SN, 
			   type = IdPatternType.DEVICE_QR_CODE, agent = Parametrize7x9TaskFactory.AGENT, infos = {InfoType.ARTICLE,InfoType.SERIAL_NUMBER}),

	@IdPattern(pattern = Supercal7x9Device.HERSTELLERUEBERGREIFENDE_ID_PATTERN_SON, 
			   type = IdPatternType.DEVICE_QR_CODE, agent = Parametrize7x9TaskFactory.AGENT, infos = {InfoType.MANUFACTURER,InfoType.SERIAL_NUMBER})
})
public class Parametrize7x9TaskFactory implements TaskFactory {

	private static final Logger LOG = LoggerFactory.getLogger(Parametrize7x9TaskFactory.class);

	public static final String UI_KEY = "write7x9";
	public static final String AGENT = "http://www.prividex.com/Son7x9-param";

	public Parametrize7x9TaskFactory() {}
	
	@Override
	public DeviceTask create(String agent, String name, String informations, String hint, long radioAddress, TaskStatus status, Date date) {
		LOG.info("create "+agent);
		// Calling equals on the constant means a null agent does not throw; any agent other than
		// AGENT, including null, makes this factory return null.
		if(AGENT.equals(agent)) {
			return createTask(radioAddress, status);
		}
		return null;
	}

	public DeviceTask create(final KnownDevice device,final String name, final String informations, final String hint, final long radioAddress) {
		LOG.info("create "+device);
		// device must be non-null because getClass is called on it; only instances of the
		// SUPERCAL_7x9 kind or its subclasses produce a task, and that task starts as UNDONE.
		if(KnownPrividexDevice.SUPERCAL_7x9.class.isAssignableFrom(device.getClass())) {
			return createTask(radioAddress, TaskStatus.UNDONE);
		}
		
		return null;
	}

	private DeviceTask createTask(final long radioAddress, final TaskStatus status) {
		Parametrize7x9Task dtask = new Parametrize7x9Task();
		Supercal7x9Device dev = new Supercal7x9Device(radioAddress);
		dtask.setStatus(status);
		// The manufacturer id always comes from KnownManufacturer.Prividex; device type and
		// version are left null, as the device constructor already leaves them.
		dev.setManufacturerId(KnownManufacturer.Prividex.getMfgId());
		dev.setDeviceType(null);
		dev.setVersion(null);
		dtask.setDevice(dev);
		return dtask;
	}

}
