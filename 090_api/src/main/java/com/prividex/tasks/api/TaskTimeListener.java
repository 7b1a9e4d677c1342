/*
 * Callback that receives a task's remaining time as a long value.
 */
package com.prividex.tasks.api;

public interface TaskTimeListener {

	void updateRemainingTime(long remainingTime);
	
}
