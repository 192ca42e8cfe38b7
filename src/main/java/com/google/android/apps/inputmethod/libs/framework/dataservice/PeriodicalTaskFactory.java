package com.google.android.apps.inputmethod.libs.framework.dataservice;

import unnamed.SyncTask;

/**
 * Produce a periodical task.
 */
public interface PeriodicalTaskFactory {
  /**
   * Returns the key of the preference that indicates whether the task
   * is enabled.
   */
  String getEnabledPreferenceKey();

  /**
   * The number of milliseconds between runs of the task.
   */
  long getExecutionIntervalMillis();

  /**
   * The number of milliseconds to wait before retrying after a failure.
   */
  long getRetryDelayMillisOnFailure(int numberOfFailures);

  /** Creates the periodical task. */
  SyncTask createPeriodicalTask(String account, int maxNumTries);
}
