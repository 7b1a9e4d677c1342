/*
 * Holds string constants used as attribute-option keys and values. They choose how an attribute is
 * accessed, which editor shows it and which group it belongs to, plus keys for its label, hint and
 * bounds.
 */
package com.prividex.fxcomponents.configuration;

import com.prividex.i18n.annotations.TranslationKey;

public class CustomAttributeDefinitionOption {
  public static final String ACCESS_TYPE = "access.type";
  public final static String ACCESS_READONLY="access.readonly";
  public final static String ACCESS_HIDDEN="access.hidden";
  
  /**
   * Unlike the editor values below, this key has no "editor." prefix.
   */
  public static final String EDITOR_TYPE = "inputType";
  
  public static final String EDITOR_DIRECTORY = "editor.directory";
  public static final String EDITOR_FILE = "editor.file";
  public final static String EDITOR_COMBOBOX="editor.comboBox";
  public final static String EDITOR_LOCALE="editor.locale";
  public static final String EDITOR_PASSWORD = "editor.password";
  public final static String EDITOR_DATE_FORMAT="editor.dateFormat";
  public final static String EDITOR_TIME_FORMAT="editor.timeFormat";
  public static final String EDITOR_OPTIONS="editor.options";
  public static final String EDITOR_OPTIONS_ENUM="editor.options.enum";
  /** A string whose value is a text key, shown by its text. */
  public static final String EDITOR_TRANSLATED="editor.translated";

  public static final String EDITOR_DATETIME = "editor.datetime";

  /**
   * These translation keys match the texts on ConfigurationGrouping's constants, so both name a
   * group with the same key.
   */
  @TranslationKey("General Configurations")
  public final static String GROUPING_GENERAL="grouping.general";

  @TranslationKey("Connection Configurations")
  public final static String GROUPING_CONNECTIONS="grouping.connections";

  @TranslationKey("Device Configurations")
  public final static String GROUPING_DEVICES="grouping.devices";

  public static final String UI_LABEL_KEY_TYPE = "labelKey";
  public static final String UI_HINT_KEY_TYPE = "hintKey";
  
  /**
   * Plain keys with no prefix, unlike the access and editor strings.
   */
  public static final String MIN = "min";
  public static final String MAX = "max";

 
}
