/*
 * Callback that receives status changes with a message, and progress as job counts and a
 * percentage.
 */
package com.prividex.tasks.api;

public interface TaskStatusListener {
	
	void updateStatus(TaskStatus taskStatus, String message);
	
	void updateProgress(int jobsDone, int jobsCount, int percentage);

}
