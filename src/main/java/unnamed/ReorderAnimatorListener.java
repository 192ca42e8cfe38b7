/*
 * Resets scale on the animated view when its animation ends, whether the bounce ran through or was
 * cancelled.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/** Leaves a dropped access point's key at its normal size after its bounce. */
public final class ReorderAnimatorListener extends AnimatorListenerAdapter {
  @Override
  public void onAnimationEnd(Animator animation) {
    // Assumes an ObjectAnimator; a null or non-View target is left alone by the check below.
    Object target = ((ObjectAnimator) animation).getTarget();
    if (target instanceof View) {
      ((View) target).setScaleX(1f);
      ((View) target).setScaleY(1f);
    }
  }
}
