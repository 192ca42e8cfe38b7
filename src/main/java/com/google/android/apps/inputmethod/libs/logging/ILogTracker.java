package com.google.android.apps.inputmethod.libs.logging;

import unnamed.Counters;
import unnamed.LogEvent;

/**
 * Interface for logging tracker.
 */
public interface ILogTracker {
  /** Get all tracked events in the log tracker. */
  Counters getCounters();

  /** Track log events. */
  void trackCounters();

  /**
   * Track an event.
   * 
   * @param logKey the key of the event to be tracked.
   * @param metadata the metadata for the track.
   */
  void trackEvent(LogEvent logKey, int metadata);
}
