/*
 * Boolean option whose default is true, so the constructor of DeviceOption sets each new
 * instance's value to true unless a subclass overrides defaultValue.
 */
package com.prividex.tasks.api.options;

import com.prividex.tasks.api.DeviceTask;

public abstract class BooleanOption extends DeviceOption<Boolean> {

  public BooleanOption(Class<? extends DeviceTask> clazz) {
    super(clazz);
  }

  public Boolean defaultValue() {
    return Boolean.TRUE;
  };
}
