/*
 * A disabled-by-default OSGi component that wraps the shared M-Bus data connection for the 7x9
 * device and buffers what is read from it. On activation it takes the connection from the data
 * service and gives it an Encoder739 when the connection accepts one. It applies access-level
 * records if that optional service is bound, then starts a thread that does the first refresh
 * under a registered progress task. Deactivation calls unregisterAll and drops the connection.
 */
package com.prividex.fuji.osgi.mbusdata.supercal7x9;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.EncodableConsumer;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.mbusdata.impl.DetectDeviceTask;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.encoder.Encoder739;
import com.prividex.osgi.accesslevel.api.AccessLevelService;
import com.prividex.tasks.api.TaskStatus;

import java.util.Arrays;
import java.util.Collection;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferencePolicyOption;

@Component(service = { Superstatic7x9DataConnection.class,
		BufferedMBusDataConnection.class }, immediate = true, enabled = false, name = "Supercal7x9DataConnection")

public class Superstatic7x9DataConnection extends BufferedMBusDataConnection implements MBusDataConnection {

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private MBusDataService dataSrv;

	@Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.STATIC, policyOption = ReferencePolicyOption.GREEDY)
	private AccessLevelService accessLevelSrv;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private ProgressService progressService;

	@Activate
	public void activate(final ComponentContext context) {
		// The connection is set here, before the readout thread is started below.
		setDataConnection(dataSrv.getMBusDataConnection());
		// Only connections implementing EncodableConsumer get the 7x9 encoder; any other
		// connection is used as it is.
		if (dataSrv.getMBusDataConnection() instanceof EncodableConsumer) {
			((EncodableConsumer) dataSrv.getMBusDataConnection()).setEncodable(new Encoder739());
		}

		final DetectDeviceTask mainTask = new DetectDeviceTask("Read device task");
		// This runs on the activating thread, so access rights are applied before the background
		// readout begins.
		fixAccessRight();
		// Initial readout runs in the background so activation does not block
		final Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// The whole readout is reported to the progress service as a single estimated
				// step.
				mainTask.setEstimatedTasksNumber(1);
				progressService.registerMainTask(mainTask);
				refresh();
				progressService.unregisterTask(mainTask);
			}
		});
		t.start();

	}

	protected void fixAccessRight() {
		// The access-level service is optional; without it, access rights are left as they were.
		if (accessLevelSrv != null) {
			final Collection<IMbusRecord> records = accessLevelSrv.getAccessLevelRecords(this);
			setAccessRight(records);
		}
	}

	@Deactivate
	public void deactivate(final ComponentContext context) {
		unregisterAll();
		setDataConnection(null);
	}

	@Override
	public TaskStatus refresh() {
		// Passes the fixed list 0 and 128, so every no-argument refresh, including the one at
		// activation, reads exactly these two values.
		return refresh(Arrays.asList(0, 128));
	}

}
