/*
 * A task status provider that also groups sub-tasks, exposing them observably with a name,
 * estimated count and float progress.
 */
package com.prividex.fuji.osgi.progress;

import com.prividex.tasks.api.TaskStatusProvider;

import javafx.collections.ObservableList;

public interface MainTaskStatusProvider extends  TaskStatusProvider {

	public void registerSubTask(TaskStatusProvider task);
	
	public void unregisterTask(TaskStatusProvider task);
	
	public ObservableList<TaskStatusProvider> getSubTasks();

	public float getProgress();
	
	public int getEstimatedTasksNumber();

	public String getTaskName();
	
}
