/*
 * Reads M-Bus data over a virtual Datalink connection and keeps the decoded values and raw frames
 * in the state inherited from AbstractDataConnection. Both read methods run an MbusReadAllFrames
 * task through executeMbusTask and merge its results into myData. When no type id is known yet,
 * they derive one from the data just read. Tasks are resolved to executables for a
 * VirtualDeviceConnection adapter, which is created lazily around the same datalink.
 */
package com.prividex.fuji.osgi.virtualdevice.settings;

import com.prividex.fuji.osgi.mbusdata.impl.AbstractDataConnection;
import com.prividex.fuji.osgi.mbusdata.impl.DataSrvImpl;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.mbuscomm.datalink.Datalink;
import com.prividex.tasks.api.AbstractTaskError;
import com.prividex.tasks.api.ExecutableTask;
import com.prividex.tasks.api.MBusConnection;
import com.prividex.tasks.api.MBusDeviceTask;
import com.prividex.tasks.api.TaskContext;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.mbus.MbusReadAllFrames;
import com.prividex.tasks.mbus.VirtualDeviceConnection;
import com.prividex.tasks.mbus.VirtualDeviceConnectionAdapter;
import com.prividex.tasks.mbus.VirtualDeviceConnectionExecutableResolver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.io.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class VirtualDataConnection<R extends MBusConnection> extends AbstractDataConnection<VirtualDeviceConnection> {

    protected static final Logger LOG = LoggerFactory.getLogger(VirtualDataConnection.class);

    private VirtualDeviceConnectionAdapter adapter;

    public VirtualDataConnection(Connection connection) throws IOException {
	this(connection, null, null);
    }

    /**
     * status and progressService may be null, as the one-argument constructor passes them.
     */
    public VirtualDataConnection(Connection connection, IStatusService status, ProgressService progressService)
	    throws IOException {
	// Only a Datalink is accepted. Any other connection raises an IOException with no message,
	// which VirtualDataConnectionFactory turns into a null result.
	if (connection instanceof Datalink) {
	    datalink = (Datalink) connection;
	} else {
	    throw new IOException();
	}
	this.statusBar = status;
	this.progressService = progressService;
    }

    /**
     * Unlike readAllFrames, this merges decoded values only and records no raw frames.
     */
    @Override
    public TaskStatus readFrame(int appReset, int max) {
	logAccessRights();
	// A blank or whitespace-only type id is sent as null, so the task gets no type id instead of
	// an empty one.
	MbusReadAllFrames task = new MbusReadAllFrames(appReset, myAccessRightRecord, max,
		(myTypeId != null && myTypeId.trim().length() > 0) ? myTypeId : null);
	myData.putAll(this.executeMbusTask(task).getRight());
	// The type id is filled in only once. Once it is non-blank, later reads keep it and pass it to
	// their tasks.
	if (myTypeId == null || myTypeId.trim().length() == 0)
	    myTypeId = DataSrvImpl.extractTypeId("MBUS", myData);
	return task.getStatus();
    }

    // Returns a deep copy so callers cannot modify the stored frames
    @Override
    public Map<Integer, List<byte[]>> getRawFrameData() {
	Map<Integer, List<byte[]>> ret = new HashMap<Integer, List<byte[]>>();
	// The keys are the appReset values used by readAllFrames.
	for (Map.Entry<Integer, List<byte[]>> e : rawDataMap.entrySet()) {
	    List<byte[]> list = new ArrayList<byte[]>(e.getValue().size());
	    for (byte[] ba : e.getValue()) {
		list.add(Arrays.copyOf(ba, ba.length));
	    }
	    ret.put(e.getKey(), list);
	}
	return ret;
    }

    @Override
    protected TaskStatus readAllFrames(int appReset, int frames) {
	logAccessRights();
	MbusReadAllFrames task = new MbusReadAllFrames(appReset, myAccessRightRecord, frames,
		(myTypeId != null && myTypeId.trim().length() > 0) ? myTypeId : null);
	myData.putAll(this.executeMbusTask(task).getRight());
	// Raw frames are keyed by appReset, so a second read with the same appReset replaces the
	// earlier list.
	rawDataMap.put(new Integer(appReset), task.getRawResults());
	if (myTypeId == null || myTypeId.trim().length() == 0)
	    myTypeId = DataSrvImpl.extractTypeId("MBUS", myData);
	return task.getStatus();
    }

    @Override
    public AbstractTaskError getConnectionError(Exception e) {
	return new VirtualDataConnectionError(e);
    }

    @Override
    public ExecutableTask<VirtualDeviceConnection> getExecutable(MBusDeviceTask task, TaskContext ctx) {
	// A fresh resolver is built on each call; the result depends only on the task and context.
	VirtualDeviceConnectionExecutableResolver resolver = new VirtualDeviceConnectionExecutableResolver();
	return resolver.getExecutable(task, ctx);
    }

    @Override
    public VirtualDeviceConnection getConnectionAdapter() {
	// The adapter is built on first use and the same instance is returned afterwards.
	if (adapter == null)
	    adapter = new VirtualDeviceConnectionAdapter(datalink);
	return adapter;
    }

}
