/*
 * The contract for moving user dictionary words to and from a file given by URI. Progress is
 * reported to the delegate passed to onCreate.
 */
package com.google.android.apps.inputmethod.libs.framework.preference;

import android.net.Uri;

/** Imports words into the user dictionary from a file and exports them to one. */
public interface IDictionaryImportExportController {
  /**
   * Must come first: the delegate is what the start methods report to.
   */
  void onCreate(IDictionaryImportExportControllerDelegate delegate);

  /**
   * Lets a caller check, before importing, whether the dictionary has room for more words.
   */
  boolean hasUserDictionaryReachedSizeLimit();

  void startUserDictionaryImport(Uri uri);

  void startUserDictionaryExport(Uri uri);
}
