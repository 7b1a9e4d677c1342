/*
 * Builds executable tasks for two-way M-Bus device tasks: each getExecutable call creates a fresh
 * consumer through the subclass's createTask and adds the given task or tasks to it in order.
 */
package com.prividex.tasks.mbus;

import com.prividex.tasks.api.BaseDeviceTask;
import com.prividex.tasks.api.DeviceConnection;
import com.prividex.tasks.api.ExecutableResolver;
import com.prividex.tasks.api.ExecutableTask;
import com.prividex.tasks.api.TaskContext;
import com.prividex.tasks.api.TwoWayMBusDeviceTask;

import java.util.List;

public abstract class BaseMbusExecutableResolver<T extends DeviceConnection> implements ExecutableResolver<T> {

    public ExecutableTask<T> getExecutable(BaseDeviceTask task, TaskContext ctx) {
        TwoWayMBusDeviceTaskConsumer<T> consumer = createTask();
        addTask(task, consumer);
        return consumer;
    }

    private void addTask(BaseDeviceTask task, TwoWayMBusDeviceTaskConsumer<T> consumer) {
        // Any task that is not a TwoWayMBusDeviceTask aborts with a RuntimeException; in the list
        // form, tasks added before it stay in the consumer, which is then not returned.
        if (task instanceof TwoWayMBusDeviceTask) {
            consumer.addTask((TwoWayMBusDeviceTask) task);
        } else {
            throw new RuntimeException("Task is not valid!");
        }
    }

    public ExecutableTask<T> getExecutable(List<? extends BaseDeviceTask> tasks, TaskContext ctx) {
        TwoWayMBusDeviceTaskConsumer<T> consumer = createTask();
        // An empty list yields a consumer with no tasks.
        for (BaseDeviceTask t : tasks) {
            addTask(t, consumer);
        }
        return consumer;
    }

    /**
     * @return new instance of the executable task.
     */
    protected abstract TwoWayMBusDeviceTaskConsumer<T> createTask();
    
    public interface TwoWayMBusDeviceTaskConsumer<S extends DeviceConnection> extends ExecutableTask<S> {
        void addTask(TwoWayMBusDeviceTask task);
    }

}
