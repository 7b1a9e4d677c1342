/*
 * Provides the Supercom W1-L variant of the shared Supercom connection. It is a component that
 * starts disabled, and SupercomW2LGuard enables it by its component name when a W1-L device
 * connects. On activation it hands its injected services to the base class. The base class then
 * calls back into createWriteTask to build W1-L write tasks. This variant offers no access level
 * records and no manufacturer password.
 */
package com.prividex.devices.w2l.osgi.mbusdata;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.osgi.accesslevel.api.AccessLevelService;
import com.prividex.osgi.accesslevel.api.StdInstallerPasswordConnection;
import com.prividex.tasks.api.MBusDeviceTask;
import com.prividex.tasks.sontexradio.SupercomW1LDevice;
import com.prividex.tasks.w2l.SupercomW1LWriteRecords;
import com.prividex.tasks.w2l.SupercomW2LEncoder;

import java.util.Collection;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferencePolicyOption;

/**
 * It is registered under the shared base type and the buffered connection type as well, so callers
 * can look it up by a common type. enabled = false keeps it off until the guard enables the name
 * given here, so that call must use exactly this name.
 */
@Component(
		service = { SupercomW1LDataConnection.class, SupercomWXLDataConnection.class, BufferedMBusDataConnection.class,
				StdInstallerPasswordConnection.class },
		immediate = true,

		enabled = false,

		name = "SupercomW1LDataConnection")
public class SupercomW1LDataConnection extends SupercomWXLDataConnection implements StdInstallerPasswordConnection {

	// These fields shadow the base-class fields of the same names, and Declarative Services
	// injects only these. That is why activate must pass them up; otherwise the base code would
	// see null. With the static policy, a change of a bound service reactivates the component.
	@Reference(
			cardinality = ReferenceCardinality.MANDATORY,
			policy = ReferencePolicy.STATIC)
	protected MBusDataService dataSrv;

	// Optional and greedy: the component activates without this service, and then the base class
	// skips access-right setup and passes null access records. If a better-ranked service appears
	// later, it is bound by reactivating the component.
	@Reference(
			cardinality = ReferenceCardinality.OPTIONAL,
			policy = ReferencePolicy.STATIC,
			policyOption = ReferencePolicyOption.GREEDY)
	protected AccessLevelService accessLevelSrv;

	@Reference(
			cardinality = ReferenceCardinality.MANDATORY,
			policy = ReferencePolicy.STATIC)
	protected IStatusService statusService;

	@Reference(
			cardinality = ReferenceCardinality.MANDATORY,
			policy = ReferencePolicy.STATIC)
	protected ProgressService progressService;

	@Activate
	public void activate(ComponentContext context) {
		super.activate(context, dataSrv, accessLevelSrv, statusService, progressService);
	}

	/**
	 * Create the Supercom W1-L write task for the given records.
	 */
	@Override
	protected MBusDeviceTask createWriteTask(Collection<IMbusRecord> recordsToWrite,
			Collection<IMbusRecord> access) {

		LOG.debug("Create with " + noDropAccessRights);
		// noDropAccessRights is true only inside writeDirectNoDrop, and the task receives its
		// value when it is built, so later changes to the flag do not affect this task.
		SupercomW1LWriteRecords writeTask = new SupercomW1LWriteRecords(new SupercomW2LEncoder(this), recordsToWrite, access, noDropAccessRights);
		SupercomW1LDevice dev = new SupercomW1LDevice();

		// Version and device type come from the records read from the device, which gives the task
		// the identity of the connected unit.
		dev.setVersion(getConnectionRecord("Version-0-0-0-0").getValueAsInteger());
		dev.setDeviceType(getConnectionRecord("DeviceType-0-0-0-0").getValueAsInteger());
		writeTask.setDevice(dev);
		return writeTask;
	}

	/**
	 * No access level records are provided for this device.
	 */
	@Override
	public Collection<IMbusRecord> getAccessLevelRecords(MBusDataConnection conn) {
		// This null becomes the access records used by fixAccessRight and by both write paths.
		return null;
	}
	
	@Override
	public String getMfgPassword() {
		return null;
	}
}
