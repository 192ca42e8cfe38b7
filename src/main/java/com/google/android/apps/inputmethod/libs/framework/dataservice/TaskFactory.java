package com.google.android.apps.inputmethod.libs.framework.dataservice;

import unnamed.SyncTask;

/**
 * Produce a task.
 */
public interface TaskFactory {
  /**
   * Creates a {@link SyncTask} for the given account.
   */
  SyncTask createTask(String account);
}
