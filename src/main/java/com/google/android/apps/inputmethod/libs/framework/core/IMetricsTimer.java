package com.google.android.apps.inputmethod.libs.framework.core;

/** A running timer from {@link IMetrics#startTimer}; exactly one of its methods is called once. */
public interface IMetricsTimer {
  /** Stops the timer and records the time elapsed since it started. */
  void stop();

  /** Drops the timer without recording anything. */
  void cancel();
}
