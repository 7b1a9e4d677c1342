/*
 * Record warning rule that also holds the task it applies to; getTask returns null until setTask
 * has been called.
 */
package com.prividex.tasks.api.rules;

import com.prividex.tasks.api.MBusDeviceTask;

public abstract class AbstractMbusTaskRule<T> extends MbusRecordWarningRule implements TaskRule {
	MBusDeviceTask task=null;
	
	@Override
	public void setTask(MBusDeviceTask task) {
	 this.task=task;	
	}

	@Override
	public MBusDeviceTask getTask() {
		return task;
	}


}
