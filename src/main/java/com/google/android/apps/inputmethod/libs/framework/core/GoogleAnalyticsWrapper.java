package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.apps.analytics.easytracking.ParameterLoaderImpl;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Queues Google Analytics tracker calls to be run by a dispatch thread.
 */
public class GoogleAnalyticsWrapper implements IGoogleAnalyticsWrapper {
  /**
   * Created on the first getTracker() call.
   */
  private static GoogleAnalyticsWrapper instance;
  private ParameterLoaderImpl parameterLoader;

  /**
   * Becomes true only once setContext finds a ga_api_key. Until then every enqueue is dropped.
   */
  private boolean enabled = false;
  private DispatchThread dispatchThread;

  Context context;
  GoogleAnalyticsTracker tracker = null;

  // Settings from parameters:
  int sampleRate = 100;
  /**
   * When enabled, this field is replaced by the ga_dispatchPeriod parameter, which defaults to 20,
   * not 60.
   */
  int dispatchPeriod = 60;
  String apiKey;
  boolean debugMode;
  boolean dryRun;
  boolean anonymizeIp;

  // Tasks to be run by the dispatch thread.
  final LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();

  // Guards additions to taskQueue.
  private Object queueLock = new Object();

  private GoogleAnalyticsWrapper() {
  }

  public static GoogleAnalyticsWrapper getTracker() {
    if (instance == null) {
      instance = new GoogleAnalyticsWrapper();
    }
    return instance;
  }

  /**
   * Queues the initialization of the Google Analytics tracker.
   */
  private void scheduleTrackerInit() {
    enqueue(new TrackerInitTask(this));
  }

  /**
   * If there is an initialized tracker, returns it; otherwise creates a new
   * one and schedules its initialization.
   */
  final GoogleAnalyticsTracker lazyTracker() {
    // Returns null while disabled. The initialization runs as a queued task, not on the caller's
    // thread.
    if (tracker == null && enabled) {
      tracker = GoogleAnalyticsTracker.getInstance();
      scheduleTrackerInit();
    }
    return tracker;
  }

  private void loadParameters() {
    apiKey = parameterLoader.getString("ga_api_key");
    // If there is no API Key, we completely disable the function
    if (apiKey != null) {
      enabled = true;
      debugMode = parameterLoader.getBoolean("ga_debug");
      dryRun = parameterLoader.getBoolean("ga_dryRun");
      sampleRate = parameterLoader.getInt("ga_sampleRate", 100);
      dispatchPeriod = parameterLoader.getInt("ga_dispatchPeriod", 20);
      anonymizeIp = parameterLoader.getBoolean("ga_anonymizeIp");
      // Only one dispatch thread is ever started.
      if (dispatchThread == null) {
        dispatchThread = new DispatchThread(this);
        dispatchThread.start();
      }
    }
  }


  /** IGoogleAnalyticsWrapper Interface */
  @Override
  public void setContext(Context context) {
    if(context == null) {
      Logger.e("Context cannot be null");
    }
    // Only the first context is kept and parameters load only once, so later calls with another
    // context change nothing.
    if (this.context == null) {
      this.context = context.getApplicationContext();
      parameterLoader = new ParameterLoaderImpl(this.context);
      loadParameters();
    }
  }

  @Override
  public void dispatch() {
    // Public calls only queue a task, and the tracker work runs later.
    enqueue(new DispatchTask(this));
  }

  @Override
  public void startNewSession() {
    enqueue(new StartSessionTask(this));
  }

  @Override
  public void stopSession() {
    enqueue(new StopSessionTask(this));
  }


  @Override
  public void trackEvent(final String category, final String action, final String label,
      final int value) {
    enqueue(new TrackEventTask(this, category, action, label, value));
  }


  @Override
  public void trackPageView(final String pageUrl) {
    enqueue(new TrackPageViewTask(this, pageUrl));
  }

  @Override
  public void setCustomVar(int index, String name, String value, int scope) {
    enqueue(new SetCustomVarTask(this, index, name, value, scope));
  }

  @Override
  public void setCustomVar(int index, String name, String value) {
    enqueue(new SetCustomVarSimpleTask(this, index, name, value));
  }

  @Override
  public void setProductVersion(String productName, String productVersion) {
    enqueue(new SetProductVersionTask(this, productName, productVersion));
  }

  // This method enqueues a Runnable task into the taskQueue.
  private void enqueue(Runnable task) {
    // Tasks sent while disabled are discarded, not held until the tracker is enabled.
    if (enabled) {
      synchronized (queueLock) {
        taskQueue.add(task);
      }
    }
  }
}
