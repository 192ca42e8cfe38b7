/*
 * Registered on a view tree, it waits for a layout pass in which the helper's hostSoftKey exists
 * and has a positive width, then removes itself so it acts only once.
 */
package unnamed;

import android.view.ViewTreeObserver;

import com.google.android.apps.inputmethod.libs.framework.core.AccessPointsViewHelper;

/**
 * Once the key the hint points at is laid out, the pending hint shows; it stays a few seconds and
 * then goes.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  public static final long HINT_DURATION_MS = 5000L;
  private final AccessPointsViewHelper helper;

  public LayoutListener(AccessPointsViewHelper helper) {
    this.helper = helper;
  }

  @Override
  public void onGlobalLayout() {
    if (helper.hostSoftKey != null && helper.hostSoftKey.getWidth() > 0) {
      helper.hostSoftKey.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      // The flag is cleared before showing, so the same pending hint is shown at most once.
      if (helper.hintPending) {
        helper.hintPending = false;
        helper.showOnboarding();
      }
    }
  }
}
