/*
 * Resolves the two Supercal5 task types for WsMbss connections; one or more two-way M-Bus tasks go
 * into a single WsMbssConnectionTask.
 */
package com.prividex.tasks.mbus;

import com.prividex.tasks.api.BaseDeviceTask;
import com.prividex.tasks.api.ExecutableResolver;
import com.prividex.tasks.api.ExecutableTask;
import com.prividex.tasks.api.TaskContext;
import com.prividex.tasks.api.TwoWayMBusDeviceTask;
import com.prividex.tasks.api.annotations.ResolvesTasks;
import com.prividex.tasks.supercal5.Supercal5ReadFrame;
import com.prividex.tasks.supercal5.Supercal5VerifyVolume;

import java.util.List;

@ResolvesTasks(task = {Supercal5ReadFrame.class, Supercal5VerifyVolume.class},
               connection = WsMbssConnection.class)
public class WsMbssConnectionExecutableResolver implements ExecutableResolver<WsMbssConnection> {

    public ExecutableTask<WsMbssConnection> getExecutable(BaseDeviceTask task, TaskContext ctx) {
        // Each call builds a new task, so tasks from separate calls are never mixed.
        WsMbssConnectionTask t1 = new WsMbssConnectionTask();
        addTask(task, t1);
        return t1;
    }

    // Only TwoWayMBusDeviceTask instances are accepted; any other type throws RuntimeException.
    private void addTask(BaseDeviceTask task, WsMbssConnectionTask t1) {
        if (task instanceof TwoWayMBusDeviceTask) 
            t1.addTask((TwoWayMBusDeviceTask) task);
        else throw new RuntimeException("Task is not valid!");
    }

    // Adds each task of the list to one shared task in list order. An empty list gives a task with
    // nothing added, and an invalid entry stops the whole call.
    public ExecutableTask<WsMbssConnection> getExecutable(List<? extends BaseDeviceTask> tasks,
        TaskContext ctx)
    {
        WsMbssConnectionTask t1 = new WsMbssConnectionTask();
        for(BaseDeviceTask t : tasks) 
            addTask(t, t1);
        return t1;
    }
}
