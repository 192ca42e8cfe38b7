/*
 * On every layout change of the view it listens to, sets the helper's popupRoot pivot to (0, 0),
 * replacing the default centre pivot, so scaling leaves the top left corner in place.
 */
package unnamed;

import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.core.KeyboardEditingViewHelper;

/** Scales the keyboard frame from its top left corner, where its position is measured from. */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
  private final KeyboardEditingViewHelper helper;

  public LayoutChangeListener(KeyboardEditingViewHelper helper) {
    this.helper = helper;
  }

  @Override
  public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
      int oldTop, int oldRight, int oldBottom) {
    helper.popupRoot.setPivotX(0);
    helper.popupRoot.setPivotY(0);
  }
}
