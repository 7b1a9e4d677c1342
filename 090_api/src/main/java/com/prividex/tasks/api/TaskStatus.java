/*
 * States a task can hold, as passed to TaskStatusListener and TwoWayMBusDeviceTask.setStatus.
 */
package com.prividex.tasks.api;

public enum TaskStatus {
	DONE,
	UNDONE,
	ERROR,
	TIMEOUT,
	CANCELLED,
	IN_PROGRESS
}
