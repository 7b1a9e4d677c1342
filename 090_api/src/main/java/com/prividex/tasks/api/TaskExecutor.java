/*
 * Executes tasks bound to connection type U, using a TaskContext set through setContext.
 */
package com.prividex.tasks.api;

public interface TaskExecutor<T extends ExecutableTask<U>, U extends DeviceConnection> {

	void execute(T task);
	
	void setContext(TaskContext context);
	
}
