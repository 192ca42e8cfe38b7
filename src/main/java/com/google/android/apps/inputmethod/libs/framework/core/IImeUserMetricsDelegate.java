package com.google.android.apps.inputmethod.libs.framework.core;

/**
 * Gives an IME's processors the metrics to log to.
 */
public interface IImeUserMetricsDelegate {

  IMetrics getMetrics();
}
