/*
 * Lets TaskStatusListener instances subscribe to and unsubscribe from status updates.
 */
package com.prividex.tasks.api;

public interface TaskStatusProvider {
	
	void addTaskListener(TaskStatusListener taskStatusListener);
	
	void removeTaskListener(TaskStatusListener taskStatusListener);

}
