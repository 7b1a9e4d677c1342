/*
 * String option whose value starts as the empty string; getMaxWidth returns 0 and getAllowedChars
 * returns null unless a subclass overrides them to set its own limits.
 */
package com.prividex.tasks.api.options;

import com.prividex.tasks.api.DeviceTask;

public abstract class PasswordOption extends DeviceOption<String> {

  public PasswordOption(Class<? extends DeviceTask> clazz) {
    super(clazz);
  }

  public String defaultValue() {
	  return "";
  }

  public int getMaxWidth() {
	  return 0;
  }
  
  public String getAllowedChars() {
	  return null;
  }
  
}
