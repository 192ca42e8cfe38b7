package com.google.android.apps.inputmethod.libs.framework.preference;

/**
 * A callback interface for {@link IDictionarySyncController} to notify
 * {@link AbstractDictionarySettings} of events occured.
 */
public interface IDictionarySyncControllerDelegate {

  /**
   * Updates sync preference state.
   *
   * @param event one of {@link #EVENT_SYNC_STARTED}, {@link #EVENT_SYNC_STOPPED},
   *            {@link #EVENT_CLEAR_STARTED}, {@link #EVENT_CLEAR_STOPPED}.
   * @param success should be True for {@link #EVENT_SYNC_STOPPED} and {@link #EVENT_CLEAR_STOPPED}
   *            reflects the event success.
   */
  void onSyncStatusUpdated(int event, boolean success);

  /** Started to sync user dictionary. */
  static final int EVENT_SYNC_STARTED = 1;

  /** Stopped to sync user dictionary. */
  static final int EVENT_SYNC_STOPPED = 2;

  /** Started to clear user dictionary. */
  static final int EVENT_CLEAR_STARTED = 3;

  /** Stopped to clear user dictionary. */
  static final int EVENT_CLEAR_STOPPED = 4;

}
