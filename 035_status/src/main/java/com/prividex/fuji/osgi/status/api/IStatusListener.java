/*
 * Callback contract for progress fractions, status text, access level, task name and notification,
 * warning or error messages; StatusService calls it on each registered listener, with transient
 * status coming from its timer thread.
 */
package com.prividex.fuji.osgi.status.api;

import org.osgi.annotation.versioning.ProviderType;

@ProviderType
public interface IStatusListener {

  /**
   * 
   * @param percentage double between 0.0 and 1.0
   */
  void updateMainProgress(double percentage);

  /**
   * 
   * @param percentage double between 0.0 and 1.0
   */
  void updateProgress(double percentage);

  void updatePermanentStatus(String newStatusMessage);

  void updateAccessLevel(String accessLevel);

  void updateTransientStatus(String newStatusMessage);

  void updateCurrentTaskName(String taskName);

  void addNotification(String message);

  void addWarning(String message);

  void addError(String message);

}
