package com.google.android.apps.inputmethod.libs.logging;

import unnamed.LatencyTracker;

/**
 * Interface for latency metrics.
 */
public interface ILatencyMetrics {

  /** Track and create a latency tracker for the given parameter type. */
  LatencyTracker trackLatency(String type);

  /** Returns a dump of statistics on a single line. */
  String dumpLatencyMetrics();
}
