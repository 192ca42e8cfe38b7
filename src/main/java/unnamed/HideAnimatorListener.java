/*
 * Waits for the hide animation to end, then dismisses the popup and tells the helper's delegate
 * that editing has ended, in that order.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.apps.inputmethod.libs.framework.core.KeyboardEditingViewHelper;

/** When the editing popup has faded out: dismisses it and ends editing. */
public final class HideAnimatorListener extends AnimatorListenerAdapter {
  private final KeyboardEditingViewHelper helper;

  public HideAnimatorListener(KeyboardEditingViewHelper helper) {
    this.helper = helper;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    helper.dismissEditingPopup();
    helper.delegate.onExitEditingKeyboard();
  }
}
