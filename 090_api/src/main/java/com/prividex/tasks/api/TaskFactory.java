/*
 * Creates a BaseDeviceTask from name, from-value, device id, serial number, task id, status and
 * execution time.
 */
package com.prividex.tasks.api;

import java.util.Date;

public interface TaskFactory {

	BaseDeviceTask create(String name, String from, String deviceId, String serialNumber, long taskId, TaskStatus taskStatus, Date executeTime);

}
