/*
 * Status callbacks for the dictionary import and export.
 */
package com.google.android.apps.inputmethod.libs.framework.preference;

/** Told by {@link IDictionaryImportExportController} how an import or export goes. */
public interface IDictionaryImportExportControllerDelegate {
  /**
   * The state and status values are separate sets that both start at 1, so a value means nothing
   * without knowing which parameter it fills.
   */
  int STATE_IMPORT = 1;
  int STATE_EXPORT = 2;
  int STATUS_STARTED = 1;
  int STATUS_STOPPED = 2;

  /**
   * @param state {@link #STATE_IMPORT} or {@link #STATE_EXPORT}
   * @param status {@link #STATUS_STARTED} or {@link #STATUS_STOPPED}
   * @param messageId the message to show, 0 for none; {@code args} fill its placeholders
   */
  void onDictionaryImportExportStatusUpdate(int state, int status, boolean success, int messageId,
      Object... args);
}
