/*
 * Executable that records the connection it is run on and then hands execution to
 * BaseStxRadioTask; getConnectionType reports PrividexRadioConnection.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.TaskContext;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrividexRadioTask extends BaseStxRadioTask {
	private final static Logger LOG = LoggerFactory
			.getLogger(PrividexRadioTask.class);

	private Map<String, PrividexRadioDeviceTask> taskList = new HashMap<String, PrividexRadioDeviceTask>();
	private PrividexRadioConnection connection;

	public PrividexRadioTask() {
		super();
	}

	@Override
	public void execute(PrividexRadioConnection connection, TaskContext ctx) {
		// The field is set before the superclass runs, so it is already filled while that
		// execution is underway.
		this.connection = connection;

		super.execute(connection, ctx);
		

	}


	public Class<PrividexRadioConnection> getConnectionType() {
		return PrividexRadioConnection.class;
	}

}
