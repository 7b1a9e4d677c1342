/*
 * Registers and removes TaskTimeListener callbacks for remaining-time updates.
 */
package com.prividex.tasks.api;

public interface TaskTimeProvider {
	
	void addTaskTimeListener(TaskTimeListener taskTimeListener);
	
	void removeTaskTimeListener(TaskTimeListener taskTimeListener);

}
