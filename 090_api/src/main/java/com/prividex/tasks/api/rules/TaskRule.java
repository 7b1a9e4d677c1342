/*
 * Contract for rules bound to a task, stored by setTask and read back by getTask.
 */
package com.prividex.tasks.api.rules;

import com.prividex.tasks.api.MBusDeviceTask;

public interface TaskRule {

  public void setTask(MBusDeviceTask task);

  public MBusDeviceTask getTask();
}
