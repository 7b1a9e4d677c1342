/*
 * Resolves the Supercal5 read-frame and verify-volume tasks for optical probe connections, as
 * declared by ResolvesTasks. Beyond what BaseMbusExecutableResolver provides, this class only
 * implements createTask, which returns a new OpticalProbeTask on each call.
 */
package com.prividex.tasks.mbus;

import com.prividex.tasks.api.ExecutableResolver;
import com.prividex.tasks.api.annotations.ResolvesTasks;
import com.prividex.tasks.supercal5.Supercal5ReadFrame;
import com.prividex.tasks.supercal5.Supercal5VerifyVolume;

@ResolvesTasks(task = { Supercal5ReadFrame.class, Supercal5VerifyVolume.class }, connection = OpticalProbeConnection.class)
public class OpticalProbeExecutableResolver extends BaseMbusExecutableResolver<OpticalProbeConnection> implements
		ExecutableResolver<OpticalProbeConnection> {

	@Override
	protected TwoWayMBusDeviceTaskConsumer<OpticalProbeConnection> createTask() {
		return new OpticalProbeTask();
	}

}
