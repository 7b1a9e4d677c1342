/*
 * Device task tied to KnownDevice.UNKNOWN, whose getOptionSaveClass names this class. Most getters
 * return null, including agent, status, warnings, option types, option-save class and connection
 * types, so callers must check for null. The search order is 0, and every identification string is
 * rejected. undoWork and addError do nothing.
 */
package com.prividex.tasks.api.warnings;

import com.prividex.tasks.api.BaseDeviceTask;
import com.prividex.tasks.api.DeviceConnection;
import com.prividex.tasks.api.DeviceTask;
import com.prividex.tasks.api.TaskError;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.options.DeviceOption;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class UnknownDeviceTask implements DeviceTask {

    @Override
    public KnownDevice getKnownDevice() {
        return KnownDevice.UNKNOWN.instance;
    }

    @Override
    public String getAgent() {
        return null;
    }

    @Override
    public int getSearchOrder() {
        return 0;
    }

    @Override
    public List<Class<? extends DeviceConnection>> getConnectionTypes() {
        return null;
    }

    @Override
    public boolean isValidDeviceIdentification(String deviceIdentification) {
        return false;
    }

    @Override
    public TaskStatus getStatus() {
        return null;
    }

    @Override
    public List<? extends TaskWarning> getWarnings(Map<String, DeviceOption<?>> optionsMap) {
        return null;
    }

    @Override
    public List<Class<? extends DeviceOption<?>>> getOptionTypes() {
        return null;
    }

    @Override
    public Class<? extends BaseDeviceTask> getOptionsSaveClass(Class<? extends DeviceOption<?>> opt) {
        return null;
    }

    @Override
    public String getDeviceIdentification() {
        return null;
    }

    @Override
    public Date getDateOfLastUpdate() {
        return null;
    }

    @Override
    public void undoWork() {
    }

    @Override
    public void addError(TaskError error) {
    }

    @Override
    public List<? extends TaskError> getErrors() {
        // Returns a new empty list on each call, so errors passed to addError are never reported.
        return new ArrayList<TaskError>();
    }
}
