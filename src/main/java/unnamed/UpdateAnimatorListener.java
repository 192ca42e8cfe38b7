/*
 * Animator callback that shrinks the controller's access points bar horizontally as the animation
 * progresses.
 */
package unnamed;

import android.animation.ValueAnimator;

/** Collapses the bar as the close animation runs. */
public final class UpdateAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
  private final AccessPointsAnimationController controller;

  public UpdateAnimatorListener(AccessPointsAnimationController controller) {
    this.controller = controller;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    if (controller.accessPointsBar != null) {
      // The scale runs from 1 down to 0 as the fraction rises, so a fraction of 0.25 gives 0.75; a
      // missing bar is skipped.
      controller.accessPointsBar.setScaleX(1f - animation.getAnimatedFraction());
    }
  }
}
