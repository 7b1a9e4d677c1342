package com.prividex.osgi.mbusdata.wiredmbus;

import com.prividex.fuji.osgi.mbusdata.impl.AbstractDataConnection;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.mbuscomm.datalink.Datalink;
import com.prividex.tasks.api.AbstractTaskError;
import com.prividex.tasks.api.ExecutableTask;
import com.prividex.tasks.api.MBusConnection;
import com.prividex.tasks.api.MBusDeviceTask;
import com.prividex.tasks.api.TaskContext;
import com.prividex.tasks.mbus.WiredConnection;
import com.prividex.tasks.mbus.WiredConnectionAdapter;
import com.prividex.tasks.mbus.WiredConnectionExecutableResolver;

import java.io.IOException;

import javax.microedition.io.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * M-Bus connection.
 * 
 * @param <R>
 *            connection type
 * 
 */
final class WiredMbusDataConnection<R extends MBusConnection>
		extends AbstractDataConnection<WiredConnection> {

	/** The LOG. */
	protected static final Logger LOG = LoggerFactory.getLogger(WiredMbusDataConnection.class);

	/**
	 * Created lazily by getConnectionAdapter and then reused, so every caller gets the same
	 * adapter instance.
	 */
	private WiredConnectionAdapter adapter;

	/**
	 * C'tor.
	 * 
	 * @param connection
	 *            the connection
	 * @throws IOException
	 *             if the given {@link Connection} is not an instance of
	 *             {@link WiredMbusConnection}
	 */
	public WiredMbusDataConnection(final Connection connection) throws IOException {
		// Without a status or progress service, both stay null here.
		this(connection, null, null);
	}

	/**
	 * C'tor.
	 * 
	 * @param connection
	 *            the connection
	 * @param status
	 *            the status bar
	 * @param progressService
	 *            the progress service
	 * @throws IOException
	 *             if the given {@link Connection} is not an instance of
	 *             {@link WiredMbusConnection}
	 */
	public WiredMbusDataConnection(final Connection connection, final IStatusService status,
			final ProgressService progressService) throws IOException {
		// Only WiredMbusConnection is accepted; any other type fails construction, which the
		// factory uses to signal an unsupported connection.
		if (connection instanceof WiredMbusConnection) {
			// The cast to Datalink assumes every WiredMbusConnection is also a Datalink; otherwise
			// this throws ClassCastException rather than IOException.
			datalink = (Datalink) connection;
			this.progressService = progressService;
			statusBar = status;
		} else {
			throw new IOException();
		}
	}

	/* (non-Javadoc)
	 * @see com.prividex.fuji.osgi.mbusdata.impl.AbstractDataConnection#getConnectionError(java.lang.Exception)
	 */
	@Override
	public AbstractTaskError getConnectionError(final Exception e) {
		return new WiredMBusDataConnectionError(e);
	}

	/* (non-Javadoc)
	 * @see com.prividex.fuji.osgi.mbusdata.impl.AbstractDataConnection#getExecutable(com.prividex.tasks.api.MBusDeviceTask, com.prividex.tasks.api.TaskContext)
	 */
	@Override
	public ExecutableTask<WiredConnection> getExecutable(final MBusDeviceTask task,
			final TaskContext ctx) {
		// A new resolver is built on each call, so no resolver state carries over between tasks.
		final WiredConnectionExecutableResolver resolver = new WiredConnectionExecutableResolver();
		return resolver.getExecutable(task, ctx);
	}

	/* (non-Javadoc)
	 * @see com.prividex.fuji.osgi.mbusdata.impl.AbstractDataConnection#getConnectionAdapter()
	 */
	@Override
	public WiredConnection getConnectionAdapter() {
		// The adapter is not guarded by a lock, so concurrent first calls may each create one.
		if (adapter == null) {
			if (datalink instanceof WiredMbusConnection) {
				// Reuses the connection's own M-Bus connection, cast to WiredConnectionAdapter;
				// another MBusConnection type would fail this cast.
				adapter = (WiredConnectionAdapter) ((WiredMbusConnection) datalink).getMBusConnection();
			} else {
				// Fallback that wraps the datalink directly; the constructor only admits
				// WiredMbusConnection, so this branch is reached only if datalink is set
				// elsewhere.
				adapter = new WiredConnectionAdapter(datalink);
			}
		}
		return adapter;
	}

}
