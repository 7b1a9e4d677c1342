/*
 * Turns generic device tasks into one executable PrividexRadioTask that runs over a
 * PrividexRadioConnection, declared through @ResolvesTasks for ReadSc5Task. Both getExecutable
 * forms build a fresh executable and add tasks through addTask. addTask rejects any task that is
 * not an AbstractPrividexRadioDeviceTask.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.BaseDeviceTask;
import com.prividex.tasks.api.ExecutableResolver;
import com.prividex.tasks.api.ExecutableTask;
import com.prividex.tasks.api.TaskContext;
import com.prividex.tasks.api.annotations.ResolvesTasks;

import java.util.List;

@ResolvesTasks(task = ReadSc5Task.class, connection = PrividexRadioConnection.class)
public class PrividexRadioExecutableResolver implements ExecutableResolver<PrividexRadioConnection> {

	public ExecutableTask<PrividexRadioConnection> getExecutable(BaseDeviceTask task, TaskContext ctx) {
		BaseStxRadioTask executable = new PrividexRadioTask();
		addTask(task, executable);
		return executable;
	}
	
 	
 	private void addTask(BaseDeviceTask task, BaseStxRadioTask executable){
		if(task instanceof AbstractPrividexRadioDeviceTask){
			executable.addTask((AbstractPrividexRadioDeviceTask)task);
		} else {
			// Only AbstractPrividexRadioDeviceTask instances can be run by the radio executable.
			throw new RuntimeException("Task is not valid!");
		}
 	}

	/**
	 * An empty list gives an executable with no tasks. An invalid task throws after the earlier
	 * ones were added, so no executable is returned.
	 */
	public ExecutableTask<PrividexRadioConnection> getExecutable(
			List<? extends BaseDeviceTask> tasks, TaskContext ctx) {
		PrividexRadioTask executable = new PrividexRadioTask();
		for (BaseDeviceTask deviceTask : tasks) {
			addTask(deviceTask, executable);
		}
		return executable;

	}

}
