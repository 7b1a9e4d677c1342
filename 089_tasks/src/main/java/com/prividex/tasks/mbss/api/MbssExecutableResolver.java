/*
 * Builds one MbssExecutableTask from a single task or from a list of tasks, passing each task to
 * the addTask overload that matches its runtime type. The resolver holds no state; each call
 * creates a fresh executable.
 */
package com.prividex.tasks.mbss.api;

import com.prividex.tasks.api.BaseDeviceTask;
import com.prividex.tasks.api.ExecutableResolver;
import com.prividex.tasks.api.ExecutableTask;
import com.prividex.tasks.api.TaskContext;
import com.prividex.tasks.api.annotations.ResolvesTasks;
import com.prividex.tasks.mbss.impl.tasks.IMbssReadTask;
import com.prividex.tasks.sontexradio.AbstractPrividexRadioDeviceTask;
import com.prividex.tasks.wMBus.WMBusDeviceTask;
import com.prividex.tasks.wMBus.WMBusWildCardTask;

import java.util.List;

@ResolvesTasks(task = { WMBusDeviceTask.class, WMBusWildCardTask.class }, connection = MbssConnection.class)
public class MbssExecutableResolver implements ExecutableResolver<MbssConnection> {

    // Wraps the single task in a new executable. An unsupported task type throws before anything
    // is returned.
    public ExecutableTask<MbssConnection> getExecutable(BaseDeviceTask task, TaskContext ctx) {

        MbssExecutableTask executable = new MbssExecutableTask();
        addTask(task, executable);
        return executable;
    }

    // Prividex radio and IMbssReadTask tasks are also accepted though not listed in the annotation;
    // any other type throws.
    private void addTask(BaseDeviceTask task, MbssExecutableTask executable) {
        // Checks run in this order, so a task matching more than one type goes only to the first
        // matching overload.
        if (task instanceof WMBusDeviceTask) {
            executable.addTask((WMBusDeviceTask) task);
        } else if (task instanceof WMBusWildCardTask) {
            executable.addTask((WMBusWildCardTask) task);
        } else if (task instanceof AbstractPrividexRadioDeviceTask) {
            executable.addTask((AbstractPrividexRadioDeviceTask) task);
        } else if (task instanceof IMbssReadTask) {
            executable.addTask((IMbssReadTask) task);
        } else {
            throw new RuntimeException("Task is not valid!");
        }
    }

    // Adds tasks in list order to one shared executable. An empty list yields an executable with
    // no tasks. One unsupported task throws, and the partly filled executable is lost.
    public ExecutableTask<MbssConnection> getExecutable(List<? extends BaseDeviceTask> tasks, TaskContext ctx) {

        MbssExecutableTask executable = new MbssExecutableTask();
        for (BaseDeviceTask t : tasks) {
            addTask(t, executable);
        }
        return executable;
    }

}
