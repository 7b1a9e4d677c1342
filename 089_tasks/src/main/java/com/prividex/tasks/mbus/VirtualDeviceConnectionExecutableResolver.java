/*
 * Registers a resolver that maps the two Supercal5 task types onto virtual-device connections; the
 * base M-Bus resolver does the work, and this class supplies only the task type.
 */
package com.prividex.tasks.mbus;

import com.prividex.tasks.api.ExecutableResolver;
import com.prividex.tasks.api.annotations.ResolvesTasks;
import com.prividex.tasks.supercal5.Supercal5ReadFrame;
import com.prividex.tasks.supercal5.Supercal5VerifyVolume;

@ResolvesTasks(task = { Supercal5ReadFrame.class, Supercal5VerifyVolume.class },
	connection = VirtualDeviceConnection.class)
public class VirtualDeviceConnectionExecutableResolver extends BaseMbusExecutableResolver<VirtualDeviceConnection> implements ExecutableResolver<VirtualDeviceConnection> {

	// Factory hook for the base resolver; it returns a new, empty task on each call.
	@Override
	protected TwoWayMBusDeviceTaskConsumer<VirtualDeviceConnection> createTask() {
		return new VirtualDeviceConnectionTask();
	}
    
}
