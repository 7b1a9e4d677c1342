/*
 * M-Bus device task that exposes pending and total command counts, the next command and a status
 * setter.
 */
package com.prividex.tasks.api;

public interface TwoWayMBusDeviceTask extends MBusDeviceTask {

	int getPendingCommandCount();

	int getTotalCommandCount();

	MBusCommand getNextBusCommand();

	void setStatus(TaskStatus status);
}
