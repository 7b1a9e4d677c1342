/*
 * Runs a PrividexRadioTask on a connection supplied at construction, opening the link before the
 * task and closing it afterwards.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.AbstractTaskExecutor;
import com.prividex.tasks.api.DeviceConnection;
import com.prividex.tasks.api.TaskContext;

public class StxRadioTaskExecutor extends AbstractTaskExecutor<PrividexRadioTask, PrividexRadioConnection> {

	private PrividexRadioConnection connection;
	private TaskContext ctx;

	public StxRadioTaskExecutor(PrividexRadioConnection connection) {
		this.connection = connection;
	}

	@Override
	public void execute(PrividexRadioTask task) {
		DeviceConnection c = null;
		try {
			// The task receives the PrividexRadioConnection itself, not the opened handle, and ctx
			// is null unless setContext ran first.
			c = connection.open(null);
			task.execute(connection, ctx);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception is printed and reported through fail, and the finally block still
			// closes a handle that was opened.
			task.fail(e);
		} finally{
			if(c != null){
				c.close();
			}
		}
	}

	public void setContext(TaskContext ctx) {
		this.ctx = ctx;
	}


}
