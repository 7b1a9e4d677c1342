/*
 * Enum option that fixes getKey to one shared translation key, so every subclass appears under the
 * same label while still choosing its own enum default.
 */
package com.prividex.tasks.api.options;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.DeviceTask;

public abstract class DataToReadOption<T extends Enum> extends EnumOption<T> {
  public static final String DEFAULT_STR = "Data to read";
  /**
   * The annotation pairs this key with DEFAULT_STR as its untranslated text.
   */
  @TranslationKey(DEFAULT_STR)
  public static final String DATA2READ_STR = "option.datatoread";

  public DataToReadOption(Class<? extends DeviceTask> clazz) {
    super(clazz);
  }

  public String getKey() {
    return DATA2READ_STR;
  }
}
