/*
 * Runs one WMBusTask: it opens the stored connection, calls the task with the context from
 * setContext (null if never set), hands any exception to task.fail and closes the opened
 * connection.
 */
package com.prividex.tasks.wMBus;

import com.prividex.tasks.api.AbstractTaskExecutor;
import com.prividex.tasks.api.DeviceConnection;
import com.prividex.tasks.api.TaskContext;

public class WMBusTaskExecutor extends AbstractTaskExecutor<WMBusTask, WMBusModeT1Connection> {
	
	private WMBusModeT1Connection connection;
	private TaskContext ctx;
	public WMBusTaskExecutor(WMBusModeT1Connection connection) {
		this.connection = connection;
	}

	@Override
	public void execute(WMBusTask task) {
		DeviceConnection c = null;
		try {
			c = connection.open(null);
			task.execute(connection,ctx);
		} catch(Exception e) {
			task.fail(e);
		} finally {
			if(c != null) {
				c.close();
			}
		}
	}

	public void setContext(TaskContext ctx) {
		this.ctx = ctx;
	}

}
