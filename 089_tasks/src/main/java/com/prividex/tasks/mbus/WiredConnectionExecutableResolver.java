/*
 * Resolves the two Supercal5 task types for wired connections by wrapping one or more two-way
 * M-Bus tasks in a single WiredConnectionTask.
 */
package com.prividex.tasks.mbus;

import com.prividex.tasks.api.BaseDeviceTask;
import com.prividex.tasks.api.ExecutableResolver;
import com.prividex.tasks.api.ExecutableTask;
import com.prividex.tasks.api.TaskContext;
import com.prividex.tasks.api.TwoWayMBusDeviceTask;
import com.prividex.tasks.api.annotations.ResolvesTasks;
import com.prividex.tasks.supercal5.Supercal5ReadFrame;
import com.prividex.tasks.supercal5.Supercal5VerifyVolume;

import java.util.List;

@ResolvesTasks(task = { Supercal5ReadFrame.class, Supercal5VerifyVolume.class},
connection = WiredConnection.class)
public class WiredConnectionExecutableResolver implements ExecutableResolver<WiredConnection> {
	
	public ExecutableTask<WiredConnection> getExecutable(BaseDeviceTask task,
			TaskContext ctx) {
		// Each call builds a new task, so separate calls never share subtasks.
		WiredConnectionTask t1 = new WiredConnectionTask();
		addTask(task, t1);
		return t1;
	}

	// Accepts only TwoWayMBusDeviceTask instances; any other task type throws RuntimeException.
	private void addTask(BaseDeviceTask task, WiredConnectionTask t1) {
		if (task instanceof TwoWayMBusDeviceTask)
			t1.addTask((TwoWayMBusDeviceTask)task);
		else
			throw new RuntimeException("Task is not valid!");
	}

	// Adds each task to one shared WiredConnectionTask in list order. An empty list gives a task
	// with nothing added, and one invalid entry aborts the whole call.
	public ExecutableTask<WiredConnection> getExecutable(List<? extends BaseDeviceTask> tasks, 
			TaskContext ctx) {
		WiredConnectionTask t1 = new WiredConnectionTask();
		for(BaseDeviceTask t : tasks) {
			addTask(t, t1);
		}
		return t1;
	}
}
