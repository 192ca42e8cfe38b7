package com.google.android.apps.inputmethod.libs.framework.core;

import unnamed.ListenableFuture;

import unnamed.FutureUtil;

/**
 * Interface implemented by a task runner.
 */
public interface ITaskRunner {
  /** Set of completion results for callers to wait for */
  ListenableFuture<Boolean> TASK_FINISHED = FutureUtil.immediateFuture(false);
  /**
   * Both results are already complete futures; a value of true asks the caller to reschedule the
   * task.
   */
  ListenableFuture<Boolean> TASK_FINISHED_NEED_RESCHEDULE = FutureUtil.immediateFuture(true);

  /**
   * Called when a task is available for execution.
   *
   * Returns a {@code ListenableFuture} with the completion result, which may be one of the
   * predefined results {@link #TASK_FINISHED} or {@link #TASK_FINISHED_NEED_RESCHEDULE}.
   *
   * @param taskParameters The parameters of the task.
   * @return The completion result Future. The value is true to suggest rescheduling.
   */
  ListenableFuture<Boolean> onRunTask(TaskParameters taskParameters);

  /**
   * Called when a task is being stopped.
   *
   * @param taskParameters The parameters of the task.
   */
  boolean onStopTask(TaskParameters taskParameters);
}
