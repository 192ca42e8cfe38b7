/*
 * Runs when the hover animator finishes on an indicator: it clears the animation's exit state,
 * then hands the indicator to the animation's listener.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.keyboard.AccessPointHoverAnimation;

/** When a hover indicator has shrunk away: the hover is over and the indicator is handed back. */
public final class HoverAnimatorListener extends AnimatorListenerAdapter {
  private final AccessPointHoverAnimation animation;

  public HoverAnimatorListener(AccessPointHoverAnimation animation) {
    this.animation = animation;
  }

  @Override
  public void onAnimationEnd(Animator animator) {
    View indicator = (View) animation.hoverAnimator.getTarget();
    animation.exitingView = null;
    animation.pendingExitView = null;
    // Cleared only while it is still this indicator, so a hover begun on another slot in the
    // meantime keeps its view.
    if (animation.activeHoverView == indicator) {
      animation.activeHoverView = null;
    }
    animation.listener.onHoverAnimationEnd(indicator);
  }
}
