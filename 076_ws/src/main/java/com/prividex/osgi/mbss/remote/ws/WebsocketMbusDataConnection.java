/*
 * Wraps a websocket M-Bus connection as a data connection for the task framework. The constructor
 * accepts only a MbusOverWebsocketConnection, stores it as the datalink together with optional
 * status and progress services, and rejects any other connection. Tasks are turned into
 * executables by a resolver, and they run against one adapter built lazily over that datalink.
 */
package com.prividex.osgi.mbss.remote.ws;

import com.prividex.fuji.osgi.mbusdata.impl.AbstractDataConnection;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.mbuscomm.datalink.Datalink;
import com.prividex.tasks.api.AbstractTaskError;
import com.prividex.tasks.api.ExecutableTask;
import com.prividex.tasks.api.MBusConnection;
import com.prividex.tasks.api.MBusDeviceTask;
import com.prividex.tasks.api.TaskContext;
import com.prividex.tasks.mbus.WsMbssConnection;
import com.prividex.tasks.mbus.WsMbssConnectionAdapter;
import com.prividex.tasks.mbus.WsMbssConnectionExecutableResolver;

import java.io.IOException;

import javax.microedition.io.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class WebsocketMbusDataConnection<R extends MBusConnection> extends
		AbstractDataConnection<WsMbssConnection> {

	protected final static Logger LOG = LoggerFactory
			.getLogger(WebsocketMbusDataConnection.class);

	private WsMbssConnectionAdapter adapter;

	public WebsocketMbusDataConnection(Connection connection) throws IOException {
		// Status and progress services are left null on this path.
		this(connection, null, null);
	}

	public WebsocketMbusDataConnection(Connection connection,
			IStatusService status, ProgressService progressService)
			throws IOException {
		// Any other connection type fails with an IOException that has no message, which the
		// factory turns into a null result.
		if (connection instanceof MbusOverWebsocketConnection) {
			this.datalink = (Datalink) connection;
			this.progressService = progressService;
			this.statusBar = status;
		} else {
			throw new IOException();
		}
	}

	public AbstractTaskError getConnectionError(Exception e) {
		return new WebsocketMBusDataConnectionError(e);
	}

	public ExecutableTask<WsMbssConnection> getExecutable(MBusDeviceTask task,
			TaskContext ctx) {
		// A fresh resolver is built on each call, so no resolver state carries over between tasks.
		WsMbssConnectionExecutableResolver resolver = new WsMbssConnectionExecutableResolver();
		return resolver.getExecutable(task, ctx);
	}

	@Override
	public WsMbssConnection getConnectionAdapter() {
		// Built on first use and then reused, so every caller gets the same adapter bound to the
		// datalink set in the constructor.
		if(adapter == null) {
			adapter=  new WsMbssConnectionAdapter(this.datalink);
		}
		return adapter;
	}

}
