package com.google.android.apps.inputmethod.libs.framework.dataservice;

/**
 * A listener interested in receiving task notifications.
 */
public interface TaskListener {
  /**
   * Called whenever a task is executing and reports on its progress.
   *
   * @param progress The progress of the task
   */
  void onTaskProgress(int progress);

  /**
   * Called before a task starts.
   */
  void onTaskStart();

  /**
   * Called when a task completes.
   *
   * @param success Whether the task was completed successfully or not.
   */
  void onTaskFinished(boolean success);

  /**
   * Called when a task cannot proceed due to an error.
   *
   * @param error The error that requires attention.
   */
  void onTaskError(int error);
}
