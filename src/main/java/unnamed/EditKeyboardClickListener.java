/*
 * On click, calls startEditingKeyboard on the frame's one-hand listener if one is set.
 */
package unnamed;

import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.core.KeyboardSideFrame;

/** The side frame's edit button: starts moving and resizing the one-handed keyboard. */
public final class EditKeyboardClickListener implements View.OnClickListener {
  private final KeyboardSideFrame frame;

  /** The button is the view clicked, which onClick is given anyway. */
  public EditKeyboardClickListener(KeyboardSideFrame frame, View button) {
    this.frame = frame;
  }

  @Override
  public void onClick(View view) {
    // The listener is read at each click, so one set on the frame after construction is used; with
    // none set, the click has no effect.
    if (frame.oneHandListener != null) {
      frame.oneHandListener.startEditingKeyboard();
    }
  }
}
