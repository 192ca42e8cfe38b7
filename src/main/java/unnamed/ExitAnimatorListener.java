/*
 * Listens to an ObjectAnimator; when the animation starts, its target is made visible if it is the
 * animation's current hover view.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.keyboard.AccessPointHoverAnimation;

/** Shows a hover indicator as its grow animation starts (it is added hidden). */
public final class ExitAnimatorListener extends AnimatorListenerAdapter {
  private final AccessPointHoverAnimation animation;

  public ExitAnimatorListener(AccessPointHoverAnimation animation) {
    this.animation = animation;
  }

  @Override
  public void onAnimationStart(Animator animator) {
    Object target = ((ObjectAnimator) animator).getTarget();
    // A target that is no longer the active hover view, such as one left from an earlier hover,
    // stays hidden.
    if (target instanceof View && target == animation.activeHoverView) {
      ((View) target).setVisibility(View.VISIBLE);
    }
  }
}
