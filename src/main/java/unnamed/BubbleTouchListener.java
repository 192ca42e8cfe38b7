/*
 * Turns drag gestures into keyboard moves: ACTION_DOWN records the raw pointer position, and each
 * ACTION_MOVE shifts the keyboard and its popup root by the whole-pixel change since then.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.core.KeyboardEditingViewHelper;

/** Dragging the keyboard frame moves the keyboard with it. */
public final class BubbleTouchListener implements View.OnTouchListener {
  private final KeyboardEditingViewHelper helper;
  private float lastX;
  private float lastY;

  public BubbleTouchListener(KeyboardEditingViewHelper helper) {
    this.helper = helper;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
      // Rounding to whole pixels, then advancing lastX and lastY by only the applied amount,
      // carries the fraction forward: raw moves to 0.4 then 0.8 apply 0 and then 1.
      int dx = Math.round(event.getRawX() - lastX);
      int dy = Math.round(event.getRawY() - lastY);
      if (dx != 0 || dy != 0) {
        helper.delegate.updateKeyboardPosition(dx, dy);
        helper.popupRoot.setX(helper.popupRoot.getX() + dx);
        helper.popupRoot.setY(helper.popupRoot.getY() + dy);
        lastX += dx;
        lastY += dy;
      }
    } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      lastX = event.getRawX();
      lastY = event.getRawY();
    }
    // Consuming every event, ACTION_DOWN included, keeps the following move events coming to this
    // listener.
    return true;
  }
}
