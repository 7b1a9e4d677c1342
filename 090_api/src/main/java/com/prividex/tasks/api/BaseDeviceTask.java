package com.prividex.tasks.api;

import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.warnings.KnownDevice;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Common contract for single-device and group tasks, covering connection choice, options, warnings
 * and errors.
 */
public interface BaseDeviceTask extends AgentProvider {

    /**
     * Ordering value used when tasks are searched; the shown code fixes no range or direction.
     */
    public int getSearchOrder();

    /**
     * Return a list of connection types that can be used for this task.
     *
     * @return the connection types that can be used for this task.
     */
    public List<Class<? extends DeviceConnection>> getConnectionTypes();

    /**
     * Tells whether the given identification string has a form this task accepts.
     */
    public boolean isValidDeviceIdentification(String identification);

    /**
     * Return the status of this task.
     *
     * @return the status of this task
     */
    public TaskStatus getStatus();

    /**
     * Get a list of warnings. These can be for different reasons.
     * @param options
     * @return 
     */
    public List<? extends TaskWarning> getWarnings(Map<String, DeviceOption<?>> options);

    /**
     * Errors collected so far, including those added through addError.
     */
    public List<? extends TaskError> getErrors();

    /**
     * Get the types of options needed for this device task.
     *
     * @return the types of options needed.
     */
    public List<Class<? extends DeviceOption<?>>> getOptionTypes();

    /**
     * Get the class used to group options for saving.
     *
     * @param clazz the option class to group.
     * @return the class used to group options.
     */
    public Class<? extends BaseDeviceTask> getOptionsSaveClass(Class<? extends DeviceOption<?>> clazz);

    /**
     * Get the KnownDevice in case the task is for a known device.
     *
     * @return a KnownDevice for known devices or null.
     */
    public KnownDevice getKnownDevice();

    /**
     * Time of the last update; MBusDeviceTask redeclares it.
     */
    public Date getDateOfLastUpdate();

    /**
     * Reverts the work this task has done.
     */
    public void undoWork();

    public void addError(TaskError error);
}
