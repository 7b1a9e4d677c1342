package com.prividex.tasks.api;

import java.util.List;

/**
 * Resolves the ExecutableTask for device tasks.
 * 
 * @param <T> the type of connection the executable task runs on.
 */
public interface ExecutableResolver<T extends DeviceConnection> {

    /**
     * Return a ExecutableTask can take the appropriate action with a DeviceTask.
     * @param task
     * @param context
     * @return 
     */
    public ExecutableTask<T> getExecutable(BaseDeviceTask task, TaskContext context);

    /**
     * Return a ExecutableTask can take the appropriate action with a List of DeviceTasks.
     * @param task
     * @param context
     * @return 
     */
    public ExecutableTask<T> getExecutable(List<? extends BaseDeviceTask> task, TaskContext context);

}
