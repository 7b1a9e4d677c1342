/*
 * A task type for configuration copying that adds no behavior; both constructors only pass the
 * name and an optional estimated task count to the base task.
 */
package com.prividex.configuration.copy.ui.impl;

import com.prividex.fuji.osgi.mbusdata.impl.BaseMbusTask;

public class ConfigurationCopyTask extends BaseMbusTask {

    public ConfigurationCopyTask(String taskName) {
        super(taskName);
    }

    public ConfigurationCopyTask(String taskName, int estimatedTasksNumber) {
        super(taskName, estimatedTasksNumber);
    }
}
