/*
 * Consumes every hover event on the view it is set on by returning true.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

/** Keeps hover (touch exploration) over the editing popup from reaching the keyboard below. */
public final class PopupHoverListener implements View.OnHoverListener {
  @Override
  public boolean onHover(View view, MotionEvent event) {
    return true;
  }
}
