/*
 * Wraps a Datalink connection as an M-Bus data connection for the optical probe. Each read method
 * builds one MbusReadAllFrames task and runs it through the base class's executeMbusTask. It then
 * merges the task's result map into myData and may derive the device type id from that data. Tasks
 * run through an OpticalProbeAdapter over the same datalink, created on first use, and a new
 * OpticalProbeExecutableResolver chooses the executables.
 */
package com.prividex.fuji.osgi.mbusdata.optical;

import com.prividex.fuji.osgi.mbusdata.api.MBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.impl.AbstractDataConnection;
import com.prividex.fuji.osgi.mbusdata.impl.DataSrvImpl;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.mbuscomm.datalink.Datalink;
import com.prividex.tasks.api.AbstractTaskError;
import com.prividex.tasks.api.ExecutableTask;
import com.prividex.tasks.api.MBusCommand;
import com.prividex.tasks.api.MBusConnection;
import com.prividex.tasks.api.MBusDeviceTask;
import com.prividex.tasks.api.TaskContext;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.mbus.MbusReadAllFrames;
import com.prividex.tasks.mbus.OpticalProbeAdapter;
import com.prividex.tasks.mbus.OpticalProbeConnection;
import com.prividex.tasks.mbus.OpticalProbeExecutableResolver;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import javax.microedition.io.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class OpticalDataConnection<R extends MBusConnection> extends AbstractDataConnection<OpticalProbeConnection>
		implements MBusDataConnection.DirectConnection {

	protected final static Logger LOG = LoggerFactory.getLogger(OpticalDataConnection.class);

	private boolean allowIdChange = false;

	private OpticalProbeAdapter adapter;

	/**
	 * Leaves the status and progress services null.
	 */
	public OpticalDataConnection(Connection connection) throws IOException {
		this(connection, null, null);

	}

	public OpticalDataConnection(Connection connection, IStatusService status, ProgressService progressService)
			throws IOException {
		// A connection that is not a Datalink is refused with an IOException, which
		// OpticalProbeDataConnectionFactory turns into a null result.
		if (connection instanceof Datalink) {
			this.datalink = (Datalink) connection;
			this.progressService = progressService;
			this.statusBar = status;
		} else
			throw new IOException();
	}

	public TaskStatus readFrame(int appReset, int max) {
		logAccessRights();
		// A null or blank type id, for example "  ", is passed as null.
		MbusReadAllFrames task = new MbusReadAllFrames(appReset, myAccessRightRecord, max,
				this.myTypeId != null && this.myTypeId.trim().length() > 0 ? this.myTypeId : null);
		// baseStatus holds "read:<appReset>:" only while the task runs and is cleared once it
		// returns.
		this.baseStatus = "read:" + appReset + ":";
		myData.putAll((Map) executeMbusTask(task).getRight());
		if (needUpdateTypeId()) {
			// Extracted from the merged data, passing "MBUS".
			this.myTypeId = DataSrvImpl.extractTypeId("MBUS", this.myData);
			LOG.debug("My typeid set to : {}", this.myTypeId);
		}
		this.baseStatus = null;
		return task.getStatus();
	}

	protected TaskStatus readAllFrames(int appReset, int frames) {
		return readAllFrames(appReset, frames, null);
	}

	protected TaskStatus readAllFrames(int appReset, int frames, Collection<MBusCommand> endCommands) {
		logAccessRights();
		// Unlike readFrame, this passes the known type id only while isAllowIdChange() is false.
		MbusReadAllFrames task = new MbusReadAllFrames(appReset, myAccessRightRecord, frames,
				(this.myTypeId != null && this.myTypeId.trim().length() > 0) && !isAllowIdChange() ? this.myTypeId
						: null);
		if (endCommands != null)
			task.setEndCommands(endCommands);
		myData.putAll((Map) executeMbusTask(task).getRight());
		// Raw results are filed under the appReset value of this read.
		this.rawDataMap.put(appReset, task.getRawResults());
		if (needUpdateTypeId()) {
			this.myTypeId = DataSrvImpl.extractTypeId("MBUS", this.myData);
		}
		return task.getStatus();
	}

	public AbstractTaskError getConnectionError(Exception e) {
		return new OpticalDataConnectionError(e);
	}

	@Override
	public ExecutableTask<OpticalProbeConnection> getExecutable(MBusDeviceTask task, TaskContext ctx) {
		OpticalProbeExecutableResolver resolver = new OpticalProbeExecutableResolver();
		return resolver.getExecutable(task, ctx);
	}

	@Override
	public OpticalProbeConnection getConnectionAdapter() {
		// One adapter per connection, created lazily over the datalink and then reused.
		if (adapter == null)
			adapter = new OpticalProbeAdapter(datalink);
		return adapter;
	}

}
