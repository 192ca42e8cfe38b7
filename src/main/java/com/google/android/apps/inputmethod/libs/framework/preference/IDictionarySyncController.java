package com.google.android.apps.inputmethod.libs.framework.preference;

/**
 * Encapsulates synchronization actions against the remote server.
 */
public interface IDictionarySyncController {

  /**
   * Called by {@link AbstractDictionarySettings} to initialize the controller.
   *
   * @param delegate {@link AbstractDictionarySettings} instance calling this object.
   */
  void onCreate(IDictionarySyncControllerDelegate delegate);

  /**
   * Called by {@link AbstractDictionarySettings} to release the resources.
   */
  void onDestroy();

  /**
   * Gets the system time in milliseconds when the user dictionary had been
   * successfully synced with the remote server the last time.
   *
   * @return System time in milliseconds if a successful sync has been made
   *         before.
   */
  long getLastUserDictSyncTime();

  /**
   * Starts user dictionary synchronization.
   */
  void startSyncUserDict();

  /**
   * Enables or disables user dictionary synchronization.
   */
  void setUserDictSyncEnabled(boolean enabled);

  /**
   * Starts user dictionary deletion from the remote server.
   */
  void startClearUserDict();
}
