/*
 * Delayed task of the hover animation: it moves the pending hover view into the exit slot and
 * scales the active indicator with one lazily built animator.
 */
package unnamed;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.keyboard.AccessPointHoverAnimation;

/**
 * Starts the hover on the bar slot the drag has stayed over: its indicator grows behind the
 * dragged icon, and the slot now waits for the drag to leave it.
 */
public final class HoverRunnable implements Runnable {
  private final AccessPointHoverAnimation animation;

  public HoverRunnable(AccessPointHoverAnimation animation) {
    this.animation = animation;
  }

  @Override
  public void run() {
    // The pending view moves to the exit slot even when there is no indicator, so the hover is no
    // longer pending either way.
    animation.pendingExitView = animation.pendingHoverView;
    animation.pendingHoverView = null;
    View indicator = animation.activeHoverView;
    if (indicator == null) {
      return;
    }
    // The animator is inflated and given its property and listener once, then only retargeted, so
    // the listener is never added twice.
    if (animation.scaleAnimator == null) {
      animation.scaleAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(
          animation.context, AccessPointHoverAnimation.idleAnimatorId);
      animation.scaleAnimator.setProperty(AccessPointHoverAnimation.SCALE_PROPERTY);
      animation.scaleAnimator.addListener(animation.animatorListener);
    }
    animation.scaleAnimator.setTarget(indicator);
    animation.scaleAnimator.start();
  }
}
