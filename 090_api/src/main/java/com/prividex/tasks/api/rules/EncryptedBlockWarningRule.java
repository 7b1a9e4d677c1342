/*
 * Warning rule over maps from integers to byte arrays whose final getResult ignores the map and
 * builds a SimpleTaskWarning from the name, description, resolution, severity and rule class.
 */
package com.prividex.tasks.api.rules;

import com.prividex.tasks.api.SimpleTaskWarning;
import com.prividex.tasks.api.TaskWarning;

import java.util.HashMap;
import java.util.Map;

public abstract class EncryptedBlockWarningRule extends BaseWarningRule
    implements Rule<Map<Integer, byte[]>, TaskWarning> {

  @Override
  public final Class<Map<Integer, byte[]>> getType() {
    Map<Integer, byte[]> map = new HashMap<Integer, byte[]>();
    return (Class<Map<Integer, byte[]>>) map.getClass();
  }

  @Override
  public final TaskWarning getResult(Map<Integer, byte[]> element) {
    return new SimpleTaskWarning(getName(), getDescription(), getResolution(),
        getRuleSeverity(), getClass(), this);
  }

  /**
   * These literals equal the KEY_NO_RESOLUTION and KEY_NO_DESCRIPTION values declared in
   * EncodedBlockWarningRule.
   */
  protected String getResolution() {
    return "noresolution";
  }

  protected String getDescription() {
    return "nodescription";
  }

}
