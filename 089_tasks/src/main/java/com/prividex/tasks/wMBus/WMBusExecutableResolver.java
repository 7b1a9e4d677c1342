/*
 * Turns one or more wireless M-Bus tasks, either device tasks or wildcard tasks, into a single
 * mode T1 executable, rejecting any other task type with a RuntimeException. The annotation ties
 * both task classes to the mode T1 connection.
 */
package com.prividex.tasks.wMBus;

import com.prividex.tasks.api.BaseDeviceTask;
import com.prividex.tasks.api.ExecutableResolver;
import com.prividex.tasks.api.ExecutableTask;
import com.prividex.tasks.api.TaskContext;
import com.prividex.tasks.api.annotations.ResolvesTasks;

import java.util.List;

@ResolvesTasks(
        task = { WMBusDeviceTask.class, WMBusWildCardTask.class },
        connection = WMBusModeT1Connection.class)
public class WMBusExecutableResolver implements ExecutableResolver<WMBusModeT1Connection>
{
    public ExecutableTask<WMBusModeT1Connection> getExecutable(BaseDeviceTask task, TaskContext ctx)
    {
        WMBusTask t1 = new WMBusModeT1Task();
        addTask(task, t1);
        return t1;
    }

    // Dispatches on runtime type, because each task kind has its own addTask overload on the
    // executable.
    private void addTask(BaseDeviceTask task, WMBusTask t1) {
        if (task instanceof WMBusDeviceTask) {
            t1.addTask((WMBusDeviceTask)task);
        } else if (task instanceof WMBusWildCardTask) {
            t1.addTask((WMBusWildCardTask)task);
        } else {
            throw new RuntimeException("Task is not valid!");
        }
    }

    // All tasks are batched into one executable; a single invalid task throws and the partly
    // filled executable is discarded.
    public ExecutableTask<WMBusModeT1Connection> getExecutable(List<? extends BaseDeviceTask> tasks, TaskContext ctx)
    {
        WMBusTask t1 = new WMBusModeT1Task();
        for (BaseDeviceTask t : tasks) {
            addTask(t, t1);
        }
        return t1;
    }
}
