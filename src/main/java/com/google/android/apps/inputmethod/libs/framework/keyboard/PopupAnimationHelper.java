package com.google.android.apps.inputmethod.libs.framework.keyboard;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;

import unnamed.AccessibilityHelper;
import unnamed.BitmapUtils;
import unnamed.ObjectPool;

/**
 * A utility class to help manipulate animation of a popup.
 */
public class PopupAnimationHelper {

  public final class PopupAnimationListener extends AnimatorListenerAdapter {

    public PopupShowable showable;
    public int animationId;

    PopupAnimationListener(PopupShowable showable, int animationId) {
      this.showable = showable;
      this.animationId = animationId;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
      showable.onPopupAnimationStart(animationId);
    }

    /**
     * The listener detaches itself and returns to the pool at the end of each animation, so one
     * listener serves one animation run.
     */
    @Override
    public final void onAnimationEnd(Animator animator) {
      PopupShowable currentShowable = showable;
      currentShowable.onPopupAnimationEnd(animationId);
      animator.removeListener(this);
      PopupAnimationHelper parent = PopupAnimationHelper.this;
      // The showable is cleared before pooling so a pooled listener does not keep the popup alive.
      showable = null;
      parent.animationPool.release(this);
    }
  }

  /**
   * At most 10 idle listeners are kept for reuse.
   */
  public final ObjectPool animationPool = new ObjectPool(10);

  /**
   * Load an array of two objects: show animation and hide animation.
   *
   * @param context context
   * @param set AttributeSet containing pointers in show_animation and
   * hide_animation
   * @return an array of {@link Animator} objects which load show and hide
   * animation references in the given set, or null if accessibility is enabled
   * or neither animation is set
   */
  public static Animator[] loadPopupAnimations(Context context, AttributeSet set) {
    // With accessibility on, no animations are loaded so popups appear and vanish at once.
    if (AccessibilityHelper.getInstance(context).accessibilityEnabled) {
      return null;
    }
    int showAnimationId = BitmapUtils.getAttributeResourceId(
        context, set, null, "show_animation", 0);
    int hideAnimationId = BitmapUtils.getAttributeResourceId(
        context, set, null, "hide_animation", 0);
    Animator showAnimation = null;
    if (showAnimationId != 0) {
      showAnimation = AnimatorInflater.loadAnimator(context, showAnimationId);
    }
    Animator hideAnimation = null;
    if (hideAnimationId != 0) {
      hideAnimation = AnimatorInflater.loadAnimator(context, hideAnimationId);
    }
    // Null is returned only if both ids are absent; otherwise either slot may still be null.
    return showAnimationId == 0 && hideAnimationId == 0 ? null : new Animator[] {
        showAnimation, hideAnimation
    };
  }

  /**
   * A pooled listener is retargeted, so its fields must be overwritten before it is attached.
   */
  public final PopupAnimationListener obtainListener(PopupShowable popup, int animationId) {
    PopupAnimationListener listener = (PopupAnimationListener) animationPool.acquire();
    if (listener != null) {
      listener.showable = popup;
      listener.animationId = animationId;
    } else {
      listener = new PopupAnimationListener(popup, animationId);
    }
    return listener;
  }

  public final void attachAnimation(Animator animator, PopupShowable popup, int animationId) {
    if (animator != null) {
      animator.setTarget(popup);
      animator.addListener(obtainListener(popup, animationId));
    }
  }

}
