/*
 * Checks the editor's declared content MIME types against the content's description before any
 * commitContent call reaches the connection.
 */
package unnamed;

import android.content.ClipDescription;
import android.os.Bundle;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;

/** Hands rich content (images and the like) to an editor that accepts its type. */
public final class ContentCommitter {
  public static final int INPUT_CONTENT_GRANT_READ_URI_PERMISSION =
      InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;

  private ContentCommitter() {}

  /** Returns whether the editor took the content; it must accept one of the content's types. */
  public static boolean commitContent(InputConnection connection, EditorInfo editorInfo,
      InputContentInfoCompat content, int flags, Bundle options) {
    // An editor that declares no content types accepts no rich content, so the result is false
    // without calling the connection.
    if (connection == null || editorInfo == null || editorInfo.contentMimeTypes == null) {
      return false;
    }
    ClipDescription description = content.getDescription();
    for (String mimeType : editorInfo.contentMimeTypes) {
      if (description.hasMimeType(mimeType)) {
        return connection.commitContent((InputContentInfo) content.unwrap(), flags, options);
      }
    }
    return false;
  }
}
