/*
 * When the animation ends, resets the bar's horizontal scale to 1, so its next showing starts at
 * full width.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** Gives the closed bar its size back for the next time it shows. */
public class ExpandAnimatorListener extends AnimatorListenerAdapter {
  private final AccessPointsAnimationController controller;

  public ExpandAnimatorListener(AccessPointsAnimationController controller) {
    this.controller = controller;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    // With no bar there is nothing to reset.
    if (controller.accessPointsBar != null) {
      controller.accessPointsBar.setScaleX(1f);
    }
  }
}
