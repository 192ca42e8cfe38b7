/*
 * A FrameLayout popup that reads its own sizing and soft-key settings from layout attributes and
 * hands most of the popup interface (init, touch handling, motion acceptance, cancelling, click
 * listeners) to an inner AbstractPopupView. Construction reads the attributes and builds the
 * animations, onFinishInflate finds the inner view by id, and init must come next: it records the
 * anchor, initializes the inner view, then lets the subclass apply location and animations. Height
 * and hand-off methods depend on that order, since they read the anchor and the inner view.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.apps.inputmethod.libs.framework.R;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ActionDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.PopupShowable;

import unnamed.PopupAnimations;
import unnamed.PopupLifecycle;

/**
 * Wraps an {@link AbstractPopupView} with additional parameters read from the layout attributes.
 * Note however that this class is not aware of the implementation details of
 * {@link AbstractPopupView}.
 */
public abstract class AbstractMaterialPopupView extends FrameLayout implements PopupShowable {
  /**
   * Called from init after the inner view is initialized, with the same location array passed to
   * it.
   */
  protected abstract void applyLocation(int[] anchorLocation);

  /**
   * Called right after applyLocation, with the animations built from this view's attributes.
   */
  protected abstract void applyAnimations(PopupAnimations animations);

  private final PopupLifecycle lifecycle = new PopupLifecycle();
  public final PopupAnimations animations;
  private boolean softKeyCovered;
  private int heightOffset;
  private int marginOffset;

  public AbstractPopupView popupView;
  public View anchorView;

  public AbstractMaterialPopupView(Context context, AttributeSet attrs) {
    super(context, attrs);
    animations = new PopupAnimations(context, attrs);
    readAttributes(context, attrs);
  }

  public AbstractMaterialPopupView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    animations = new PopupAnimations(context, attrs);
    readAttributes(context, attrs);
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    TypedArray styledAttr =
        context.obtainStyledAttributes(attrs, R.styleable.AbstractMaterialPopupView);
    try {
      // Defaults: the popup covers the soft key, and both offsets are zero pixels.
      softKeyCovered =
          styledAttr.getBoolean(R.styleable.AbstractMaterialPopupView_coversSoftKey, true);
      heightOffset = styledAttr.getDimensionPixelOffset(
          R.styleable.AbstractMaterialPopupView_heightOffset, 0);
      marginOffset = styledAttr.getDimensionPixelOffset(
          R.styleable.AbstractMaterialPopupView_marginOffset, 0);
    } finally {
      // Recycling in finally returns the TypedArray even if a read throws.
      styledAttr.recycle();
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    lifecycle.onInflated(this);
    // The layout must hold a child with this id, because the delegating methods below dereference
    // popupView.
    popupView = (AbstractPopupView) findViewById(R.id.popup_view);
  }

  @Override
  public KeyData init(
      View popupParentView,
      View anchorView,
      float x,
      float y,
      ActionDef action,
      int[] location,
      boolean showLauncherIcon) {
    lifecycle.onInit(this);
    this.anchorView = anchorView;
    // The inner view's KeyData is returned unchanged; subclass hooks run after it so they see its
    // initialized state.
    KeyData result = popupView.init(popupParentView, anchorView, x, y, action, location,
        showLauncherIcon);
    applyLocation(location);
    applyAnimations(animations);
    return result;
  }

  @Override
  public void reset() {
    // Do nothing.
  }

  @Override
  public KeyData handle(float x, float y, boolean matchPreviousTouchPosition) {
    return popupView.handle(x, y, matchPreviousTouchPosition);
  }

  @Override
  public boolean acceptMotionEvent() {
    return popupView.acceptMotionEvent();
  }

  @Override
  public boolean cancelable() {
    return popupView.cancelable();
  }

  @Override
  public Animator getShowPopupAnimation(boolean animate) {
    return animate ? null : animations.getShowAnimation();
  }

  @Override
  public Animator getHidePopupAnimation() {
    return animations.getHideAnimation();
  }

  @Override
  public boolean coversSoftKey() {
    return softKeyCovered;
  }

  protected int getPopupHeight() {
    // Example: a 120 px anchor with heightOffset 16 gives 104 px; anchorView is set only by init.
    return anchorView.getHeight() - heightOffset;
  }

  protected int getMarginOffset() {
    return marginOffset;
  }

  @Override
  public boolean onInterceptHoverEvent(MotionEvent event) {
    // Intercept all hover events.
    return true;
  }

  @Override
  public void setSubViewsOnClickListener(OnClickListener listener) {
    popupView.setSubViewsOnClickListener(listener);
  }
}
