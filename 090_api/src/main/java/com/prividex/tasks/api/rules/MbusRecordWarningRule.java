/*
 * Warning rule for decoded M-Bus records whose name, description and resolution keys and target
 * record keys are fixed in the constructor. Constructors take no key, a key string, one MbusKey or
 * an array of them; subclasses still implement evaluate. When RulesEngine finds a match it calls
 * getResult, which ignores the record and wraps the stored keys, the severity from BaseWarningRule
 * and the rule class into a SimpleTaskWarning.
 */
package com.prividex.tasks.api.rules;

import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.tasks.api.SimpleTaskWarning;
import com.prividex.tasks.api.TaskWarning;

/**
 * <p>
 * Rule for handling the validity of Mbus Records
 * </p>
 * 
 *
 */
public abstract class MbusRecordWarningRule extends BaseWarningRule
    implements
      MbusRecordRule<TaskWarning> {

  /**
   * getRuleMbusKeys returns this array itself, so callers share it rather than receive a copy.
   */
  private final MbusKey ruleMbusKeys[];
  private final String ruleNameKey;
  private final String ruleDescriptionKey;
  private final String ruleResolutionKey;

  protected MbusRecordWarningRule() {
    // With no arguments the key array is empty and all three text keys are null, so getName
    // returns null unless overridden.
    this.ruleMbusKeys = new MbusKey[]{};
    this.ruleNameKey = null;
    this.ruleDescriptionKey = null;
    this.ruleResolutionKey = null;
  }

  protected MbusRecordWarningRule(String name, String desc, String res,
      String key) {
    // The string is wrapped in a new MbusKey, giving a one-element array.
    this.ruleMbusKeys = new MbusKey[]{new MbusKey(key)};
    this.ruleNameKey = name;
    this.ruleDescriptionKey = desc;
    this.ruleResolutionKey = res;
  }

  protected MbusRecordWarningRule(String name, String desc, String res,
      MbusKey mbusKey) {
    this.ruleMbusKeys = new MbusKey[]{mbusKey};
    this.ruleNameKey = name;
    this.ruleDescriptionKey = desc;
    this.ruleResolutionKey = res;

  }

  protected MbusRecordWarningRule(String name, String desc, String res,
      MbusKey keys[]) {
    // The caller's array is stored as given, so later changes to it show through getRuleMbusKeys.
    this.ruleMbusKeys = keys;
    this.ruleNameKey = name;
    this.ruleDescriptionKey = desc;
    this.ruleResolutionKey = res;
  }

  @Override
  public Class<IMbusRecord> getType() {
    return IMbusRecord.class;
  }

  @Override
  public final TaskWarning getResult(IMbusRecord element) {
    // Final so every subclass reports through the same fields; the record argument is never read.
    return new SimpleTaskWarning(getName(), getDescription(), getResolution(),
        getRuleSeverity(), getClass(), this);
  }

  @Override
  public String getName() {
    return this.ruleNameKey;
  }

  @Override
  public IMbusKey[] getRuleMbusKeys() {
    return ruleMbusKeys;
  }

  protected String getDescription() {
    return this.ruleDescriptionKey;
  }

  protected String getResolution() {
    return this.ruleResolutionKey;
  };

}
