/*
 * End listener for the access points close animation. It detaches itself, clears the helper's
 * current animator only if that animator is still this one, and finishes the close only while the
 * helper remains closed.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.apps.inputmethod.libs.framework.core.AccessPointsViewHelper;

/** Finishes closing the access points bar when the animation running at the close ends. */
public final class ViewHelperAnimatorListener extends AnimatorListenerAdapter {
  private final AccessPointsViewHelper helper;

  public ViewHelperAnimatorListener(AccessPointsViewHelper helper) {
    this.helper = helper;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    animation.removeListener(this);
    if (helper.currentAnimator == animation) {
      helper.currentAnimator = null;
    }
    if (!helper.isOpen) {
      helper.finishClose();
    }
  }
}
