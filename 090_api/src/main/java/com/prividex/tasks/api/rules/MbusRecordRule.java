package com.prividex.tasks.api.rules;

import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.api.TaskAlert;

/**
 * <p>
 * Rule for handling Mbus Records. This is associated to {@link IMbusRecord}
 * type
 * 
 *
 */
public interface MbusRecordRule<T extends TaskAlert>
    extends
      Rule<IMbusRecord, T> {

  /**
   * @return the mbus keys for which this rule has been designed for
   */
  public IMbusKey[] getRuleMbusKeys();

}
