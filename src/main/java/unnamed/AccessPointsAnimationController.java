/*
 * Shared state for the bar's animations: mode flags choose which animators run, the animators and
 * views are plain fields set from outside, and listeners drive the bar's visibility through
 * setBarFraction.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;

import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.AccessPointsBar;
import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.AccessPointsPanel;

/**
 * The animators of the access points bar: shown either in one combined animation (one-tap mode)
 * or as the host key's shader animation followed by a fade in; closed by a collapse (expand
 * mode) or a slide. Each animator is inflated once, on first use.
 */
public final class AccessPointsAnimationController {
  public final Context context;
  public boolean useCombinedAnimation;
  public boolean expandMode;
  public Animator combinedAnimator;
  public Animator showAnimator;
  public ValueAnimator fadeAnimator;
  public Animator expandAnimator;
  public Animator slideAnimator;
  /** The host key whose shader widget the show animation runs on. */
  public SoftKeyView softKeyView;
  public AccessPointsBar accessPointsBar;
  public AccessPointsPanel accessPointsPanel;

  public AccessPointsAnimationController(Context context) {
    this.context = context;
  }

  /** Sets how far the bar is shown, from 0 (not at all) to 1. */
  public void setBarFraction(float fraction) {
    // A bar not yet attached is skipped, so animation callbacks may fire before it exists;
    // otherwise the fraction becomes the bar's alpha, 0.5 showing it half transparent.
    if (accessPointsBar != null) {
      accessPointsBar.setAlpha(fraction);
    }
  }
}
