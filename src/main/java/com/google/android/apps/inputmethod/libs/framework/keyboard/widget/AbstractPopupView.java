package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ActionDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.PopupShowable;

import unnamed.PopupAnimations;
import unnamed.PopupBehavior;
import unnamed.PopupLifecycle;

/**
 * A base class for {@link View}s that display {@link KeyData} shown in popups. Provides
 * functionalities associated with show up and hide animations as well as some supporting methods to
 * deal with touch input.
 *
 * <p>Note that base class implementations for {@link PopupShowable} methods are provided for
 * convenience, please make sure all methods defined in {@link PopupShowable} are implemented
 * properly before leveraging this class.
 */
public class AbstractPopupView extends LinearLayout implements PopupShowable {
  public final PopupBehavior popupBehavior;
  public View.OnClickListener subViewsClickListener;

  private final PopupLifecycle lifecycle = new PopupLifecycle();
  public final PopupAnimations animations;

  public AbstractPopupView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Behavior and animations are built from the same layout attributes before readAttributes
    // runs, so subclasses overriding it can already use them.
    popupBehavior = new PopupBehavior(context, attrs, false);
    animations = new PopupAnimations(context, attrs);
    readAttributes(context, attrs);
  }

  public AbstractPopupView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    popupBehavior = new PopupBehavior(context, attrs, false);
    animations = new PopupAnimations(context, attrs);
    readAttributes(context, attrs);
  }

  /**
   * Called from the constructors, so overrides run before any subclass field initializers.
   */
  protected void readAttributes(Context context, AttributeSet attrs) {
    // For subclasses
  }

  /** Finishes inflating by attaching this to the lifecycle manager. */
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    lifecycle.onInflated(this);
  }

  /**
   * Final so every subclass init attaches the lifecycle in the same way; subclasses overriding
   * init must call this themselves.
   */
  protected final void attachLifecycle() {
    lifecycle.onInit(this);
  }

  @Override
  public Animator getShowPopupAnimation(boolean animate) {
    // Returns no show animation when animate is true and the configured one when it is false.
    return animate ? null : animations.getShowAnimation();
  }

  @Override
  public Animator getHidePopupAnimation() {
    return animations.getHideAnimation();
  }

  /** This method is a default implementation. */
  @Override
  public KeyData init(
      View parent,
      View anchorView,
      float x,
      float y,
      ActionDef action,
      int[] parentLocationInWindow,
      boolean showBoundingArea) {
    attachLifecycle();
    return null;
  }

  /** This method is a default implementation. */
  @Override
  public KeyData handle(float x, float y, boolean matchPreviousTouchPosition) {
    return null;
  }

  /** This method is a default implementation. */
  @Override
  public void reset() {}

  /** This method is a default implementation. */
  @Override
  public boolean acceptMotionEvent() {
    return false;
  }

  /** This method is a default implementation. */
  @Override
  public boolean cancelable() {
    return true;
  }

  /** This method is a default implementation. */
  @Override
  public boolean coversSoftKey() {
    return false;
  }

  /** This method is a default implementation. */
  @Override
  public boolean onInterceptHoverEvent(MotionEvent event) {
    // Intercept all hover events.
    return true;
  }

  /** This method is a default implementation. */
  @Override
  public void setSubViewsOnClickListener(OnClickListener listener) {
    // The listener is only stored; subclasses decide which child views receive it.
    subViewsClickListener = listener;
  }
}
