package com.prividex.tasks.api.rules;

import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.api.SimpleTaskError;
import com.prividex.tasks.api.TaskError;

/**
 * <p>
 * Abstract implementation of Mbus record error rule. This is about verifying
 * that an MBus record is valid.
 * </p>
 * 
 * @see IMbusRecord
 *
 */
public abstract class MbusRecordErrorRule implements MbusRecordRule<TaskError> {

  @Override
  public final Class<IMbusRecord> getType() {
    return IMbusRecord.class;
  }

  /**
   * Passes null as the first constructor argument, and the description and resolution are null
   * unless overridden.
   */
  @Override
  public TaskError getResult(IMbusRecord element) {
    return new SimpleTaskError(null, getName(), getDescription(),
        getResolution(), getClass(), this);
  }

  @Override
  public abstract IMbusKey[] getRuleMbusKeys();

  protected String getDescription() {
    return null;
  }

  protected String getResolution() {
    return null;
  }

}
