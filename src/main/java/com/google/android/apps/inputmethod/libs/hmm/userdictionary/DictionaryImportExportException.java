/*
 * A checked IOException subclass that carries a string resource id, so that import and export code
 * can stop and show a specific message such as user_dict_error_write.
 */
package com.google.android.apps.inputmethod.libs.hmm.userdictionary;

import java.io.IOException;

/** Ends a dictionary import or export; carries the resource id of the message shown for it. */
public class DictionaryImportExportException extends IOException {
  private final int errorMessageId;

  public DictionaryImportExportException(int errorMessageId) {
    this.errorMessageId = errorMessageId;
  }

  public int getErrorMessageId() {
    return errorMessageId;
  }
}
