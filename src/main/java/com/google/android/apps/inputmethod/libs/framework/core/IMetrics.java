package com.google.android.apps.inputmethod.libs.framework.core;

/**
 * Receives the program's metrics: numbered events with the values that go with them, and timers.
 * Obtained from {@link unnamed.MetricsFactory}.
 */
public interface IMetrics {
  /**
   * Logs event {@code type}, e.g. {@code logMetrics(185, privateInput)} or
   * {@code logMetrics(4, editorInfo, orientation, restarting)}.
   */
  void logMetrics(int type, Object... values);

  /** Starts timing event {@code type}; the caller stops or cancels the returned timer. */
  IMetricsTimer startTimer(int type);
}
