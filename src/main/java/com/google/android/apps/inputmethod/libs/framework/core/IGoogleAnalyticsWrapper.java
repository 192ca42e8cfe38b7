/*
 * Declares the analytics operations the keyboard code calls: starting and stopping tracking and
 * sessions, page views, events, timings, the app version, and indexed custom dimensions and
 * metrics.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;

/**
 * A simple interface wrapper for Google Analytics.
 */
public interface IGoogleAnalyticsWrapper {
    public void startTracking(Context context);
    public void stopTracking();
    public void trackPageView(String pageURL);
    public void trackEvent(String category, String action, String label, long value);
    public void trackTiming(String arg1, long pageName, String hitTimetype, String time);
    public void startNewSession();
    public void setAppVersion(String appVersion);
    public void setCustomDimension(int dimensionIndex, String action);
    public void setCustomMetric(int metricIndex, long value);
}
