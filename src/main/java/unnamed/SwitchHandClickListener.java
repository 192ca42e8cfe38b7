/*
 * Forwards a click on the side frame's switch button to the frame's one-hand listener.
 */
package unnamed;

import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.core.KeyboardSideFrame;

/** The side frame's switch button: moves the one-handed keyboard to the other side. */
public final class SwitchHandClickListener implements View.OnClickListener {
  private final KeyboardSideFrame frame;

  public SwitchHandClickListener(KeyboardSideFrame frame) {
    this.frame = frame;
  }

  @Override
  public void onClick(View view) {
    // The listener is read at click time, so one set later is used; with none the click is
    // ignored.
    if (frame.oneHandListener != null) {
      frame.oneHandListener.switchToOtherHand();
    }
  }
}
