/*
 * Warning rule evaluated against strings; getResult ignores the string and builds a
 * SimpleTaskWarning from name, severity and rule class, with description and resolution null
 * unless a subclass overrides them.
 */
package com.prividex.tasks.api.rules;

import com.prividex.tasks.api.SimpleTaskWarning;
import com.prividex.tasks.api.TaskWarning;

public abstract class RadioErrorWarningRule extends BaseWarningRule
    implements
      Rule<String, TaskWarning> {

  @Override
  public final Class<String> getType() {
    return String.class;
  }

  @Override
  public final TaskWarning getResult(String element) {
    return new SimpleTaskWarning(getName(), getDescription(), getResolution(),
        getRuleSeverity(), getClass(), this);
  }

  protected String getDescription() {
    return null;
  }

  protected String getResolution() {
    return null;
  }

}
