package com.prividex.tasks.wMBus;

import com.prividex.tasks.api.BaseDeviceTask;
import com.prividex.tasks.api.DeviceResultListener;

/**
 * Interface for WildCardTasks.
 */
public interface WildCardTask extends BaseDeviceTask, DeviceResultListener {

}
