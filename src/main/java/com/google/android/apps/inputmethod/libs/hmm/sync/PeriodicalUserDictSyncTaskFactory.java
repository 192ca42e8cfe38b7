/*
 * Supplies a periodic scheduler with user-dictionary sync tasks built by the wrapped TaskFactory.
 * It also provides a fixed 4-hour run interval, a fixed 1-hour retry delay and the preference key
 * that enables the task.
 */
package com.google.android.apps.inputmethod.libs.hmm.sync;

import com.google.android.apps.inputmethod.libs.framework.dataservice.PeriodicalTaskFactory;
import com.google.android.apps.inputmethod.libs.framework.dataservice.TaskFactory;

import unnamed.SyncTask;

/**
 * Creates periodical user dictionary {@link SyncTask} instances from a {@link TaskFactory}.
 */
public class PeriodicalUserDictSyncTaskFactory implements PeriodicalTaskFactory {
  /**
   * 1000 * 60 * 60 = 3,600,000 ms; the 4-hour product, 14,400,000, also fits in an int.
   */
  private static final int RETRY_INTERVAL = 1000 * 60 * 60;  // 1 hour.
  private static final int SYNC_INTERVAL = 1000 * 60 * 60 * 4;  // 4 hours.

  private final String mPreferenceKey;
  private final TaskFactory mTaskFactory;

  public PeriodicalUserDictSyncTaskFactory(
      TaskFactory taskFactory,
      String preferenceKey) {
    this.mPreferenceKey = preferenceKey;
    this.mTaskFactory = taskFactory;
  }

  @Override
  public SyncTask createPeriodicalTask(String taskName, int failureAttempts) {
    // failureAttempts is not used; only the task name reaches the TaskFactory.
    return mTaskFactory.createTask(taskName);
  }

  @Override
  public String getEnabledPreferenceKey() {
    return mPreferenceKey;
  }

  @Override
  public long getRetryDelayMillisOnFailure(int failureAttempts) {
    // Same delay for every attempt count, so retries do not back off.
    return RETRY_INTERVAL;
  }

  @Override
  public long getExecutionIntervalMillis() {
    return SYNC_INTERVAL;
  }
}
