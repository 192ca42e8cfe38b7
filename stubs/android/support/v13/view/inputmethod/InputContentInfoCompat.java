package android.support.v13.view.inputmethod;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

/**
 * Stand-in for the support library's InputContentInfoCompat: content (an image, say) the keyboard
 * hands to the editor, wrapping the platform's InputContentInfo.
 */
public final class InputContentInfoCompat {
  private final InputContentInfo info;

  public InputContentInfoCompat(Uri contentUri, ClipDescription description, Uri linkUri) {
    // Always wraps the platform InputContentInfo, which exists only from Android 7.1; the support
    // library class works without it on older releases.
    info = new InputContentInfo(contentUri, description, linkUri);
  }

  public ClipDescription getDescription() {
    return info.getDescription();
  }

  /** The platform's InputContentInfo. */
  public Object unwrap() {
    return info;
  }
}
