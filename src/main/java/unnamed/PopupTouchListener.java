/*
 * Consumes every touch on the editing popup; on a finger down, it starts the helper's hide
 * animators unless they are already running.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.core.KeyboardEditingViewHelper;

/** A touch on the editing popup outside the keyboard frame ends editing. */
public final class PopupTouchListener implements View.OnTouchListener {
  private final KeyboardEditingViewHelper helper;

  public PopupTouchListener(KeyboardEditingViewHelper helper) {
    this.helper = helper;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // The isStarted check keeps a second tap during the hide animation from restarting it.
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !helper.hideAnimators.isStarted()) {
      helper.hideAnimators.start();
    }
    // Returning true consumes moves and lifts too, so no touch passes through the popup.
    return true;
  }
}
