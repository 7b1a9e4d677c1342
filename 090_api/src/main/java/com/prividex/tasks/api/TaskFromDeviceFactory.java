/*
 * Builds a DeviceTask from a KnownDevice plus identifiers; its only method is deprecated.
 */
package com.prividex.tasks.api;

import com.prividex.tasks.api.warnings.KnownDevice;

public interface TaskFromDeviceFactory {

	@Deprecated
	DeviceTask create(KnownDevice knownDevice, String uuid, String serialNumber, String taskId, long taskTime);
}
