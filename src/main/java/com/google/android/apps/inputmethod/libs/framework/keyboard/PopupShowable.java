package com.google.android.apps.inputmethod.libs.framework.keyboard;

import android.animation.Animator;
import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ActionDef;

/**
 * A popup that takes over a touch on a soft key. handle maps a pointer position to the key data at
 * that point.
 */
public abstract interface PopupShowable {

  /**
   * Fills the popup for the action of a key and returns the key data first selected. The popup's
   * position relative to the key is put in parentLocation[0..1], the gravity of that point in
   * parentLocation[2].
   */
  public abstract KeyData init(View softKeyView, View parentView, float offsetX, float offsetY, ActionDef action, int[] parentLocation, boolean forSliding);

  public abstract KeyData handle(float x, float y, boolean isFirstAction);

  public abstract void reset();

  public abstract boolean acceptMotionEvent();

  /** Whether a pointer may leave the key while this popup shows. */
  public abstract boolean cancelable();

  /** Whether the popup is drawn over the key it belongs to. */
  public abstract boolean coversSoftKey();

  public abstract void setSubViewsOnClickListener(View.OnClickListener listener);

  public abstract Animator getShowPopupAnimation(PopupAnimationHelper helper, boolean update);

  public abstract Animator getHidePopupAnimation(PopupAnimationHelper helper);

  public abstract void onPopupAnimationStart(int animationId);

  public abstract void onPopupAnimationEnd(int animationId);
}
