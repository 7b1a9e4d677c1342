/*
 * String constants naming the XML elements of the file format.
 */
package com.prividex.xmlfile.api;

/**
 * File elements names.
 *
 */
public interface IRoadElementNames {
  /**
   * Interface fields are implicitly public, static and final, so these are compile-time constants
   * copied into the classes that use them; changing a value means recompiling those classes.
   */
  public String ROAD = "Road";
  public String SAVED_BY = "SavedBy";
  public String SAVE_DATE = "SaveDate";
  public String INFO = "Info";
  public String HINT = "Hint";
  public String USER = "User";
  public String PROPERTIES = "Properties";
  public String PROPERTY = "Property";
  public String TASK = "Task";
  public String PARAM = "Param";
  public String RADIO_ADDR = "RadioAddr";
  public String DATA_TO_READ = "DataToRead";
  public String LAST_ACTION_DATE = "LastActionDate";
  public String ERROR = "Error";
  public String DATA = "Data";
  public String MBUS_RECORD = "MbusRecord";
  public String KEY = "Key";
  public String VALUE = "Value";
  public String ENCODED_DATA = "EncodedData";
  public String ENCODED_BLOCK = "EncodedBlock";
  public String ENCRYPTED_DATA = "EncryptedData";
  public String ENCRYPTED_BLOCK = "EncryptedBlock";
  public String GROUP = "Group";
  public String GROUP_TASK = "GroupTask";
}
