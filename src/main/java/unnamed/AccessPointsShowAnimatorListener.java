/*
 * Sets alpha to zero when the animation starts, so the bar is invisible from the first frame until
 * a later fade or end listener raises it.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** Hides the bar while the host key's shader animates; the fade shows it after. */
public final class AccessPointsShowAnimatorListener extends AnimatorListenerAdapter {
  private final AccessPointsAnimationController controller;

  public AccessPointsShowAnimatorListener(AccessPointsAnimationController controller) {
    this.controller = controller;
  }

  @Override
  public void onAnimationStart(Animator animation) {
    controller.setBarFraction(0f);
  }
}
