/*
 * Maps each animation frame to bar alpha using the animated fraction, not the animated value, so
 * the animator's own value range never matters.
 */
package unnamed;

import android.animation.ValueAnimator;

/** Shows the bar as far as its show animation has come. */
public class AccessPointsPairUpdateListener implements ValueAnimator.AnimatorUpdateListener {
  private final AccessPointsAnimationController controller;

  public AccessPointsPairUpdateListener(AccessPointsAnimationController controller) {
    this.controller = controller;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    controller.setBarFraction(animation.getAnimatedFraction());
  }
}
