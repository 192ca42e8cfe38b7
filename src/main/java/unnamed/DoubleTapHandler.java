/*
 * Handler on the main looper whose message 1 clears the helper's last double-tap view and index;
 * other message codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.apps.inputmethod.libs.framework.keyboard.handler.TappingActionHelper;

/** Ends the double-tap window of the last tapped key when its message (1) comes. */
public final class DoubleTapHandler extends Handler {
  /**
   * While this is null, even message 1 is dropped.
   */
  public TappingActionHelper helper;

  public DoubleTapHandler() {
    // Handling always runs on the main thread, whichever thread sends the message.
    super(Looper.getMainLooper());
  }

  @Override
  public void handleMessage(Message message) {
    if (message.what == 1 && helper != null) {
      helper.doubleTapView = null;
      helper.doubleTapIndex = 0;
    }
  }
}
