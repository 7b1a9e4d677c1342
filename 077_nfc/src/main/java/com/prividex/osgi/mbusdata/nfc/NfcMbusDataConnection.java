/*
 * Runs one M-Bus device task over an NFC link and returns its status together with the records it
 * read. A resolver supplies the executable, and the link's NfcV handle is wrapped in an ST25
 * adapter. That adapter is opened, sent a link reset, used to execute the task and then closed.
 * The adapter is cached in a field and reused on later calls. The inherited busy flag is true only
 * while that sequence runs.
 */
package com.prividex.osgi.mbusdata.nfc;

import com.prividex.fuji.osgi.mbusdata.api.MBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.impl.AbstractDataConnection;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusRecordFactory;
import com.prividex.nfc.INfcV;
import com.prividex.nfc.connections.st25.adapter.St25NfcAdapter;
import com.prividex.tasks.api.AbstractTaskError;
import com.prividex.tasks.api.ExecutableTask;
import com.prividex.tasks.api.MBusConnection;
import com.prividex.tasks.api.MBusDataSource;
import com.prividex.tasks.api.MBusDeviceTask;
import com.prividex.tasks.api.NfcConnection;
import com.prividex.tasks.api.TaskContext;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.TaskStatusProvider;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.mbus.NfcMbusExecutableResolver;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.microedition.io.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class NfcMbusDataConnection<R extends MBusConnection> extends AbstractDataConnection<NfcConnection>
		implements MBusDataConnection.DirectConnection {

	protected final static Logger LOG = LoggerFactory.getLogger(NfcMbusDataConnection.class);

	/**
	 * Set only by the constructor. It is the source of the NfcV handle that the adapter is built
	 * from.
	 */
	private NfcMbusConnection datalink = null;
	/**
	 * Built lazily on the first call that gets a non-null NfcV, then kept. Later calls reuse this
	 * instance even if the link hands out another handle.
	 */
	private St25NfcAdapter adapter = null;

	/**
	 * Without a status service, every status update below is skipped through the Optional and null
	 * checks.
	 */
	public NfcMbusDataConnection(Connection connection) throws IOException {
		this(connection, null, null);
	}

	public NfcMbusDataConnection(Connection connection,IStatusService status, ProgressService progressService) throws IOException {
		// Only an NfcMbusConnection is accepted. Any other type raises an IOException with no
		// message, which the factory turns into a null result.
		if (connection instanceof NfcMbusConnection) {
			datalink = (NfcMbusConnection) connection;
			this.progressService = progressService;
			this.statusBar = status;
		} else {
			throw new IOException();
		}
	}

	@Override
	public Tuple<TaskStatus, Map<String, IMbusRecord>> executeMbusTask(MBusDeviceTask task) {
		TaskContext ctx = getTaskContext();
		Map<String, IMbusRecord> retVal = new HashMap<>();

		TaskStatus retStatus = TaskStatus.UNDONE;
		ExecutableTask<NfcConnection> executable = getExecutable(task, ctx);

		// Only executables that report their own status are registered for progress tracking.
		if (executable instanceof TaskStatusProvider) {
			progressService.registerTask((TaskStatusProvider) executable);
		}
		adapter = getConnectionAdapter();
		// Set before the try so that the finally block clears it on both the success path and the
		// error path.
		busy.set(true);

		try {
			Optional.ofNullable(statusBar).ifPresent(s -> s.setTransientStatus("Open Connection"));
			// If no adapter could be built, this throws inside the try. The task then ends as
			// ERROR, and the close in the catch block fails and is only logged.
			adapter.open(null);
			adapter.sendLinkReset();

			Optional.ofNullable(statusBar).ifPresent(s -> s.setTransientStatus("Communicate"));
			executable.execute(adapter, ctx);

			// A status other than DONE is only logged here. It is still returned as the result
			// below.
			if(!TaskStatus.DONE.equals(executable.getStatus())) {
				LOG.debug("EXECUTION FAILED");
			}
			Optional.ofNullable(statusBar).ifPresent(s -> s.setProgress(1));

			Optional.ofNullable(statusBar).ifPresent(s -> s.setTransientStatus("Close connection"));

			// This close runs on success; if anything throws, the catch block closes the adapter.
			adapter.close();

			retStatus = executable.getStatus();

			// Only MBusDataSource tasks yield records; any other task returns an empty map.
			// Records are keyed by key.toString(), so a later record with an equal key replaces an
			// earlier one.
			if (task instanceof MBusDataSource) {
				for (IMbusRecord rec : ((MBusDataSource) task).getMbusRecords()) {
					retVal.put(rec.getKey().toString(), MbusRecordFactory.createRecord(rec, rec.getValueAsObject()));
					LOG.debug("Read : " + retVal.get(rec.getKey().toString()));
				}
			}
		} catch (Exception e) {
			// Any exception from open, reset, execute, close or record copying marks the result
			// ERROR and attaches the error to the task. Records copied before the failure stay in
			// the returned map.
			if (statusBar != null) {
				statusBar.setTransientStatus("Communication Error");
			}
			task.addError(new NfcdMBusDataConnectionError(e));
			retStatus = TaskStatus.ERROR;
			// A failure on this second close is only logged, so the error already recorded stays
			// the one reported.
			try {
				adapter.close();
			} catch (Exception closeError) {
				LOG.debug("Closing adapter failed", closeError);
			}
		} finally {
			busy.set(false);
		}

		// Progress is reset to zero after every call, whether it succeeded or failed.
		if (statusBar != null) {
			statusBar.setProgress(0.0);
		}
		return new Tuple<>(retStatus, retVal);
	}

	@Override
	public AbstractTaskError getConnectionError(Exception e) {
		return new NfcdMBusDataConnectionError(e);
	}

	@Override
	public ExecutableTask<NfcConnection> getExecutable(MBusDeviceTask task, TaskContext ctx) {
		// A new resolver is created for each lookup, so no state is carried between tasks.
		NfcMbusExecutableResolver resolver = new NfcMbusExecutableResolver();
		return resolver.getExecutable(task, ctx);
	}

	@Override
	public St25NfcAdapter getConnectionAdapter() {
		// If getNfcV throws, the failure is printed and no adapter is built around a null INfcV.
		INfcV infcv = null;
		try {
			// The handle is requested on every call, but it is only used when no adapter has been
			// cached yet.
			infcv = datalink.getNfcV();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (adapter == null && infcv != null) {
			adapter = new St25NfcAdapter(infcv);
		}
		return adapter;
	}

}
