/*
 * Forces full alpha in onAnimationEnd, which Android also calls after a cancel, so an interrupted
 * animation never leaves the bar partly transparent.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** Leaves the bar fully shown when its show animation ends or is cancelled. */
public class AccessPointsAnimatorSetListener extends AnimatorListenerAdapter {
  private final AccessPointsAnimationController controller;

  public AccessPointsAnimatorSetListener(AccessPointsAnimationController controller) {
    this.controller = controller;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    controller.setBarFraction(1f);
  }
}
