/*
 * Receives device options as a map keyed by String.
 */
package com.prividex.tasks.api;

import com.prividex.tasks.api.options.DeviceOption;

import java.util.Map;

public interface DeviceOptionsConsumer {

    public void setOptions(Map<String, DeviceOption<?>> options);

}
