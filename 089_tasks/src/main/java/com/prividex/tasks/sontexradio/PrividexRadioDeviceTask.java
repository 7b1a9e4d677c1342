/*
 * Contract for one radio device task: its application-reset bytes, its frame numbers and a status
 * setter.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.MBusDeviceTask;
import com.prividex.tasks.api.TaskStatus;

public interface PrividexRadioDeviceTask extends MBusDeviceTask {

	public abstract byte[] getApplicationReset();

	public abstract int[] getFrames();
	
	public abstract void setStatus(TaskStatus newStatus);
}
