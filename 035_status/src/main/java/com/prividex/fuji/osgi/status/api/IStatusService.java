package com.prividex.fuji.osgi.status.api;

import org.osgi.annotation.versioning.ProviderType;

/**
 * Status sink for callers; when no listener is registered, most calls are only logged at info
 * level.
 */
@ProviderType
public interface IStatusService {

  /**
   * set the progress of the main task
   * 
   * @param percentage 0.0 ..1.0
   */
  void setMainProgress(double percentage);

  /**
   * set the progress of the current task
   * 
   * @param percentage 0.0 ..1.0
   */
  void setProgress(double percentage);

  void setPermanentStatus(String status);

  /**
   * Transient messages are not shown at once; only the latest one queued within a 500 ms tick is
   * displayed.
   */
  void setTransientStatus(String status);

  void setCurrentTaskName(String taskName);

  void setNotification(String message);

  void setWarning(String message);

  void setError(String message);

  void setAccessLevel(String accessLevel);

}
