/*
 * Option typed Void, so it holds no real value and defaultValue can only return null.
 */
package com.prividex.tasks.api.options;

import com.prividex.tasks.api.DeviceTask;

public abstract class MessageOption extends DeviceOption<Void> {

  public MessageOption(Class<? extends DeviceTask> clazz) {
    super(clazz);
  }

}
