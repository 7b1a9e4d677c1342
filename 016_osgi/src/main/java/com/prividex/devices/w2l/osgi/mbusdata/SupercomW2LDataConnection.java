/*
 * Provides the Supercom W2-L variant of the shared connection, which the guard enables when a W2-L
 * device connects. Like the W1-L variant, it forwards its injected services to the base class and
 * builds write tasks from the connection's Version and DeviceType records. It also derives access
 * data from the device's OtherSoftwareVersion record. Early software versions get a developer
 * access code, and one exact version gets a manufacturer password.
 */
package com.prividex.devices.w2l.osgi.mbusdata;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.osgi.accesslevel.api.AccessLevelService;
import com.prividex.osgi.accesslevel.api.StdInstallerPasswordConnection;
import com.prividex.tasks.api.MBusDeviceTask;
import com.prividex.tasks.sontexradio.SupercomW2LDevice;
import com.prividex.tasks.w2l.SupercomW2LEncoder;
import com.prividex.tasks.w2l.SupercomW2LWriteRecords;

import java.util.ArrayList;
import java.util.Collection;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferencePolicyOption;

/**
 * The component name must match the string passed to enableComponent in SupercomW2LGuard. Until
 * then the component is disabled and none of the listed services are offered.
 */
@Component(
		service = { SupercomW2LDataConnection.class, SupercomWXLDataConnection.class, BufferedMBusDataConnection.class,
				StdInstallerPasswordConnection.class },
		immediate = true,

		enabled = false,

		name = "SupercomW2LDataConnection")
public class SupercomW2LDataConnection extends SupercomWXLDataConnection implements StdInstallerPasswordConnection {

	// This field shadows the base-class field of the same name. activate copies it and the other
	// references into the base class so the base methods can use them.
	@Reference(
			cardinality = ReferenceCardinality.MANDATORY,
			policy = ReferencePolicy.STATIC)
	protected MBusDataService dataSrv;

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

	
	// This runs only after every mandatory reference is bound, so dataSrv, statusService and
	// progressService are non-null here. accessLevelSrv may still be null.
	@Activate
	public void activate(ComponentContext context) {
		super.activate(context, dataSrv, accessLevelSrv, statusService, progressService);
	}

	/**
	 * Create the Supercom W2-L write task for the given records.
	 */
	@Override
	protected MBusDeviceTask createWriteTask(Collection<IMbusRecord> recordsToWrite,
			Collection<IMbusRecord> access) {

		LOG.debug("Create with " + noDropAccessRights);
		// The construction matches the W1-L variant except for the task and device classes, and
		// the encoder receives this connection.
		SupercomW2LWriteRecords writeTask = new SupercomW2LWriteRecords(new SupercomW2LEncoder(this), recordsToWrite, access, noDropAccessRights);
		SupercomW2LDevice dev = new SupercomW2LDevice();

		dev.setVersion(getConnectionRecord("Version-0-0-0-0").getValueAsInteger());
		dev.setDeviceType(getConnectionRecord("DeviceType-0-0-0-0").getValueAsInteger());
		writeTask.setDevice(dev);
		return writeTask;
	}

	/**
	 * Return a developers access level record depending on the device version.
	 */
	@Override
	public Collection<IMbusRecord> getAccessLevelRecords(MBusDataConnection conn) {
		// The record comes from this connection's buffered data, so the result depends on what the
		// last device read returned. If the record is missing, the method returns null.
		IMbusRecord record = getRecord(new MbusKey("OtherSoftwareVersion-0-0-0-0"));
		// The pattern accepts 1.0.0 through 1.0.4. For example, "1.0.3" gets the developer record,
		// while "1.0.5" or "1.1.0" gets null.
		if (record != null && record.getValueAsString().matches("^1.0.[0-4]$")) {
			Collection<IMbusRecord> retCollection = new ArrayList<>();
			// Each call builds a new list holding this single record.
			retCollection.add(new MbusRecord(new MbusKey("AccessCodeDeveloper-0-0-0-0"), "00000001"));
			return retCollection;

		}
		return null;
	}
	
	@Override
	public String getMfgPassword() {
		IMbusRecord record = getRecord(new MbusKey("OtherSoftwareVersion-0-0-0-0"));
		// Only an exact "1.0.0" yields the password. "1.0.1" or a missing record gives null, which
		// is narrower than the range accepted for the developer record.
		if (record != null && "1.0.0".equals(record.getValueAsString())) {
			return "00000001";

		}
		return null;
	}

}
