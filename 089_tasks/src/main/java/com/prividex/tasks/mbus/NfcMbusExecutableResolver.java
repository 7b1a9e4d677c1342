/*
 * Wraps device tasks for an NFC connection. Each call creates a fresh NfcMbusTask and adds the
 * given task or tasks to it, accepting only TwoWayMBusDeviceTask instances.
 */
package com.prividex.tasks.mbus;

import com.prividex.tasks.api.BaseDeviceTask;
import com.prividex.tasks.api.ExecutableResolver;
import com.prividex.tasks.api.ExecutableTask;
import com.prividex.tasks.api.NfcConnection;
import com.prividex.tasks.api.TaskContext;
import com.prividex.tasks.api.TwoWayMBusDeviceTask;

import java.util.List;

public class NfcMbusExecutableResolver implements ExecutableResolver<NfcConnection> {

	public ExecutableTask<NfcConnection> getExecutable(
			BaseDeviceTask task, TaskContext ctx) {
		NfcMbusTask nfcTask = new NfcMbusTask();
		addTask(task, nfcTask);
		return nfcTask;
	}

	private void addTask(BaseDeviceTask task, NfcMbusTask nfcTask) {
		if (task instanceof TwoWayMBusDeviceTask) {
			nfcTask.addTask((TwoWayMBusDeviceTask)task);
		}
		else {
			// Any other task type throws. In the list form, one invalid task aborts the whole call
			// and the tasks already added are discarded.
			throw new RuntimeException("Task is not valid!");
		}
	}
	
	public ExecutableTask<NfcConnection> getExecutable(
			List<? extends BaseDeviceTask> tasks, TaskContext ctx) {
		NfcMbusTask nfcTask = new NfcMbusTask();
		// Tasks are added in list order; an empty list yields an NfcMbusTask holding no tasks.
		for (BaseDeviceTask task : tasks) {
			addTask(task, nfcTask);
		}
		return nfcTask;
	}

}
