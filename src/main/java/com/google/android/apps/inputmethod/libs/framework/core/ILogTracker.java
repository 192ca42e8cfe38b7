package com.google.android.apps.inputmethod.libs.framework.core;

import unnamed.LogEvent;

/**
 * Interface for log events tracking and processing.
 */
public interface ILogTracker {
    /**
     * Callers can check isTrackingStarted first to skip building events.
     */
    void trackEvent(LogEvent event, int priority);
    /** Tells whether {@link #trackEvent} gets called. */
    boolean isTrackingStarted();
}
