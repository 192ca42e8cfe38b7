/*
 * On click, calls expandKeyboard on the frame's one-hand listener, which is read at click time;
 * with none set, the click does nothing.
 */
package unnamed;

import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.core.KeyboardSideFrame;

/** The side frame's expand button: back to the full-width keyboard. */
public final class ExpandKeyboardClickListener implements View.OnClickListener {
  private final KeyboardSideFrame frame;

  public ExpandKeyboardClickListener(KeyboardSideFrame frame) {
    this.frame = frame;
  }

  @Override
  public void onClick(View view) {
    if (frame.oneHandListener != null) {
      frame.oneHandListener.expandKeyboard();
    }
  }
}
