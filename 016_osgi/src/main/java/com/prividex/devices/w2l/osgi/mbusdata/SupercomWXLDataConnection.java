/*
 * Holds the behaviour the Supercom W1-L and W2-L connection components share on top of the
 * buffered M-Bus connection: binding to the shared data connection, an initial device read,
 * writes, clone or configuration copy, and refreshes. Each subclass gets the injected services and
 * must call activate, which stores them, attaches the data connection, applies access rights and
 * reads the device on a background thread. Each write path clears lastErrors, reapplies access
 * rights, runs a device task, and rebuilds lastErrors from the task's errors or from a caught
 * exception. Subclasses choose the concrete write task and read noDropAccessRights when building
 * it.
 */
package com.prividex.devices.w2l.osgi.mbusdata;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.DeviceReadException;
import com.prividex.fuji.osgi.mbusdata.api.EncodableConsumer;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.mbusdata.impl.DetectDeviceTask;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.osgi.accesslevel.api.AccessLevelService;
import com.prividex.osgi.accesslevel.api.MfgPasswordProvider;
import com.prividex.tasks.api.CloneError;
import com.prividex.tasks.api.MBusDeviceTask;
import com.prividex.tasks.api.ParametrizedSupplier;
import com.prividex.tasks.api.SimpleTaskError;
import com.prividex.tasks.api.TaskError;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.sontexradio.SupercomW2LDevice;
import com.prividex.tasks.supercomw1.W1ApplicationReset;
import com.prividex.tasks.w2l.SupercomW2LClone;
import com.prividex.tasks.w2l.SupercomW2LEncoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * get provides the ParametrizedSupplier part, while subclasses provide the access level records
 * and the manufacturer password.
 */
public abstract class SupercomWXLDataConnection extends BufferedMBusDataConnection
		implements MBusDataConnection, AccessLevelService, MfgPasswordProvider, ParametrizedSupplier<IMbusRecord, String> {

	/**
	 * This instance logger is named after the base class, so both subclasses log under the same
	 * name.
	 */
	protected final Logger LOG = LoggerFactory.getLogger(SupercomWXLDataConnection.class);

	protected MBusDataService dataSrv;
	
	protected AccessLevelService accessLevelSrv;
	protected IStatusService statusService;
	protected ProgressService progressService;
	
	/**
	 * True only while writeDirectNoDrop runs, and subclasses pass it into their write tasks.
	 */
	protected boolean noDropAccessRights = false;

	

	
	
	/**
	 * The subclass activate must call this with its injected references, because only the subclass
	 * fields are injected.
	 */
	public void activate(ComponentContext context, MBusDataService dataSrv,
			AccessLevelService accessLevelSrv, IStatusService statusService, ProgressService progressService) {
		this.dataSrv = dataSrv;
		this.accessLevelSrv = accessLevelSrv;
		this.statusService = statusService;
		this.progressService = progressService;

		// Each instance attaches to the one connection the data service currently holds.
		setDataConnection(dataSrv.getMBusDataConnection());

		// If that connection accepts an encoder, it is given a W2-L encoder; otherwise it is used
		// as is.
		if (dataSrv.getMBusDataConnection() instanceof EncodableConsumer) {
			((EncodableConsumer) dataSrv.getMBusDataConnection()).setEncodable(new SupercomW2LEncoder());
		}
		// Access rights are applied before the read thread starts, so the initial read uses them.
		fixAccessRight();
		
		// Now getting all records
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				DetectDeviceTask mainTask = new DetectDeviceTask("Read device task");
				// The status starts as UNDONE, so an exception thrown before refresh returns
				// counts as a failure.
				TaskStatus status = TaskStatus.UNDONE;
				String failureMessage = "Reading the device data failed";
				try {
					// A single entry, 0, the same list that refresh() uses, so the task estimate
					// is 1.
					Integer[] appResets = {0};
					mainTask.setEstimatedTasksNumber(appResets.length);
					progressService.registerMainTask(mainTask);
					status = refresh(Arrays.asList(appResets));
					// Each error appends its exception and message key, on new lines, to the
					// failure text.
					if (getLastErrors() != null && !getLastErrors().isEmpty()) {
						for (TaskError err : getLastErrors()) {
							failureMessage = failureMessage
									.concat("\n" + err.getException())
									.concat("\n\t" + err.getMessageKey());
						}
					}
				} catch (Exception e) {
					failureMessage = failureMessage.concat("with exception ").concat(e.getClass().toString())
							.concat(String.valueOf(e.getMessage()));
				}
				// Any result other than DONE notifies the user and disconnects the data service;
				// the progress task is unregistered either way.
				if (!TaskStatus.DONE.equals(status)) {
					LOG.debug(failureMessage);
					statusService.setNotification(failureMessage);
					dataSrv.disconnect();
				}
				progressService.unregisterTask(mainTask);
			}
		});
		t.start();
		
	}
	
	
	@TranslationKey("Write failed with exception")
	private static final String KEY_WRITE_FAILED_WITH_EXCEPTION = "key.writefailedwithexception";
	
	/**
	 * cloneValues records this when the refresh after a clone does not finish as DONE. It carries
	 * title, description and resolution keys, with null as the second argument.
	 */
	private final class RefreshFailedError extends CloneError {
		@TranslationKey("Refreshing device values failed.\n*** PLEASE DETECT THE DEVICE AGAIN ***")
		private static final String KEY_REFRESH_FAILED = "key.refreshfailed";
		@TranslationKey("Refreshing the device values has failed after the clone or configuration copy.")
		private static final String KEY_REFRESH_FAILED_DESCRIPTION = "key.refreshfaileddescription";
		@TranslationKey("YOU NEED TO DETECT THE DEVICE AGAIN BEFORE DOING ANY OTHER OPERATIONS WIHT IT")
		private static final String KEY_REFRESH_FAILED_RESOLUTION = "key.refreshfailedresolution";

		public RefreshFailedError() {
			super(KEY_REFRESH_FAILED, null, KEY_REFRESH_FAILED_DESCRIPTION, KEY_REFRESH_FAILED_RESOLUTION);
		}
	}
		
	/*
	 * @see
	 * com.prividex.fuji.osgi.mbusdata.api.MBusDataConnection#cloneValues(java.util.
	 * Collection, java.util.Collection, java.util.Collection, java.util.Collection)
	 */
	public void cloneValues(Collection<IMbusRecord> oldRecords, Collection<IMbusRecord> newRecords,
			Collection<IMbusRecord> allOldRecords, Collection<String> filteredRecords) {
		// lastErrors stays null while the copy runs and is rebuilt below.
		this.lastErrors = null;
		fixAccessRight();
		// Progress moves from 1/3 to 2/3 after the clone task, then to 3/3 after the refresh
		// stage, and finally back to 0.0.
		double totalSteps = 3;
		double currentStep = 1;

		LOG.debug("Start write, status service is " + statusService);

		try {
			SupercomW2LClone cloneTask = new SupercomW2LClone(oldRecords, newRecords, allOldRecords,
					accessLevelSrv.getAccessLevelRecords(this), filteredRecords);

			// The clone task always describes a W2-L device, including for the W1-L subclass.
			SupercomW2LDevice dev = new SupercomW2LDevice();
			cloneTask.setDevice(dev);

			TaskStatus status = null;
			// A task that already reports errors is not executed, but its errors are still
			// appended below and the refresh check still runs.
			if (!cloneTask.hasErrors()) {
				Map ret = (Map) executeMbusTask(cloneTask).getRight();
			}
			currentStep++;
			statusService.setMainProgress(currentStep / totalSteps);

			lastErrors = new ArrayList<>();
			if (cloneTask.needRefresh()) {
				// ID changes are allowed only while the refresh runs, and the finally block turns
				// them off again even if the refresh throws.
				myConn.setAllowIdChange(true);
				try {

					LOG.debug("Start refreshing values");

					firePCEvent("Identification");

					// The single tuple pairs the ALL application reset value with 4.
					status = refreshWithMax(Arrays.asList(
							new Tuple<Integer, Integer>(W1ApplicationReset.ALL.getValue(), 4)));
					if (!TaskStatus.DONE.equals(status)) {
						lastErrors.add(new RefreshFailedError());
					}
				} catch (Exception readException) {
					// The outer catch handles this exception and replaces lastErrors with one
					// SimpleTaskError, discarding any errors collected so far.
					throw new DeviceReadException(
							"Refreshing values after clone failed.\n*** PLEASE DETECT THE DEVICE AGAIN ***",
							readException);
				} finally {
					myConn.setAllowIdChange(false);
				}

			}
			currentStep++;
			statusService.setMainProgress(currentStep / totalSteps);
			
			// The final order is the refresh failure first, then the clone task's own errors.
			lastErrors.addAll(cloneTask.getErrors());

			statusService.setMainProgress(0.0);

			LOG.debug("Configuration copy done");
		} catch (Exception e) {
			// Any failure resets progress and leaves exactly one error, which wraps the exception.
			statusService.setMainProgress(0.0);
			lastErrors = new ArrayList<>();
			lastErrors.add(new SimpleTaskError(e, KEY_WRITE_FAILED_WITH_EXCEPTION));
		}
	}


	/**
	 * Set the correct access rights for the access level.
	 */
	protected void fixAccessRight() {
		// Without an access level service, setAccessRight is not called.
		if (accessLevelSrv != null) {
			Collection<IMbusRecord> records = accessLevelSrv.getAccessLevelRecords(this);
			setAccessRight(records);
		}
	}

	@Deactivate
	public void deactivate(ComponentContext context) {
		// Runs when the guard disables the component: it unregisters first, then detaches from the
		// shared data connection.
		unregisterAll();
		setDataConnection(null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.prividex.fuji.osgi.mbusdata.api.MBusDataConnection#refresh()
	 */
	@Override
	public TaskStatus refresh() {
		// Uses the same single-entry list as the initial read in activate.
		return refresh(Arrays.asList(0));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.prividex.fuji.osgi.mbusdata.api.MBusDataConnection#writeValues()
	 */
	@Override
	public void writeValues() {

		this.lastErrors = null;
		fixAccessRight();
		// The task is built after access rights are reapplied, so it gets the current access
		// records.
		final MBusDeviceTask writeTask = createWriteTask(getRecordsToWrite());

		try {

			Map<String, IMbusRecord> ret = (Map) executeMbusTask(writeTask).getRight();

			// A copy of the task's errors, so later changes to the task's list do not alter
			// lastErrors.
			lastErrors = new ArrayList<>(writeTask.getErrors());
		} catch (Exception e) {
			lastErrors = new ArrayList<>();
			lastErrors.add(new SimpleTaskError(e, KEY_WRITE_FAILED_WITH_EXCEPTION));
		}
		// The values are re-read only after a DONE write; a failed or thrown write triggers no
		// refresh.
		if (TaskStatus.DONE.equals(writeTask.getStatus())) {
			refresh();
		}

	}

	public TaskStatus writeDirectNoDrop(Collection<IMbusRecord> records) {
		// The subclass createWriteTask reads the flag while writeDirect runs, and it is set back
		// to false afterwards.
		noDropAccessRights = true;
		LOG.debug("Create with " + noDropAccessRights);
		TaskStatus status = writeDirect(records);
		noDropAccessRights = false;
		return status;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.prividex.fuji.osgi.mbusdata.api.MBusDataConnection#writeDirect(java.util.
	 * Collection)
	 */
	@Override
	public TaskStatus writeDirect(Collection<IMbusRecord> records) {
		// Like createWriteTask below, an absent accessLevelSrv gives null access records.
		return writeDirect(records, accessLevelSrv != null ? accessLevelSrv.getAccessLevelRecords(this) : null);
	}	

	
	/**
	 * Create the write task using the current access level records.
	 */
	protected MBusDeviceTask createWriteTask(Collection<IMbusRecord> recordsToWrite) {
		// Delegates to the subclass, which picks the device-specific task and device class.
		return createWriteTask(recordsToWrite, accessLevelSrv != null ? accessLevelSrv.getAccessLevelRecords(this) : null);
	}


	@Override
	public IMbusRecord get(String param) {
		// Lets the connection serve as a ParametrizedSupplier by resolving a record from its name
		// through getRecord.
		return getRecord(param);
	}
		
	
}
