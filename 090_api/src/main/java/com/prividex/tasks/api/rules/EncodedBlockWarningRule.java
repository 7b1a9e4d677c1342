/*
 * Base for warning rules evaluated against maps from integers to byte arrays. Subclasses supply
 * evaluate and getName; when RulesEngine finds a match it calls getResult, which ignores the map
 * and builds a SimpleTaskWarning from the name, description and resolution, the severity from
 * BaseWarningRule, and the rule's class. Description and resolution default to translation keys
 * for placeholder text.
 */
package com.prividex.tasks.api.rules;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.SimpleTaskWarning;
import com.prividex.tasks.api.TaskWarning;

import java.util.HashMap;
import java.util.Map;

public abstract class EncodedBlockWarningRule extends BaseWarningRule
    implements Rule<Map<Integer, byte[]>, TaskWarning> {

  private static final String NO_DESCRIPTION_AVAILABLE = "No description available";
  @TranslationKey(NO_DESCRIPTION_AVAILABLE)
  public static final String KEY_NO_DESCRIPTION = "nodescription";
  private static final String NO_RESOLUTION_AVAILABLE = "No resolution available";
  @TranslationKey(NO_RESOLUTION_AVAILABLE)
  public static final String KEY_NO_RESOLUTION = "noresolution";

  @Override
  public final Class<Map<Integer, byte[]>> getType() {
    // Generics are erased, so an empty HashMap's runtime class is plain HashMap.class, cast to the
    // parameterised Class type.
    Map<Integer, byte[]> map = new HashMap<Integer, byte[]>();
    return (Class<Map<Integer, byte[]>>) map.getClass();
  }

  @Override
  public final TaskWarning getResult(Map<Integer, byte[]> element) {
    return new SimpleTaskWarning(getName(), getDescription(), getResolution(),
        getRuleSeverity(), getClass(), this);
  }

  protected String getResolution() {
    return KEY_NO_RESOLUTION;
  }

  protected String getDescription() {
    return KEY_NO_DESCRIPTION;
  }

}
