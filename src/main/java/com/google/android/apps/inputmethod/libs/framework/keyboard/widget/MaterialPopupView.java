/*
 * An anchored popup that sizes its popupView from a measured content child and places it from
 * margins and the soft-key offset. The constructor loads an optional pair of animators, with index
 * 0 for show and index 1 for hide. Inflation must supply the content view before onMeasure runs.
 * computeOffset centres the popup between its side margins and shifts it vertically by the part of
 * the anchor not covered by the soft-key offset. When each animation starts, the view scales
 * around its bottom centre.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.keyboard.PopupAnimationHelper;

import unnamed.AnchoredPopupView;

/**
 * Class used to display a popup view with animations. Show and hide animations are separated into
 * two different {@link Animator} objects.
 */
public class MaterialPopupView extends AnchoredPopupView {
  private View contentView;
  private Animator[] popupAnimators;

  public MaterialPopupView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MaterialPopupView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // May be null, and both getters check for that; when it is not null, indexes 0 and 1 are read,
    // so it must hold at least two animators.
    popupAnimators = PopupAnimationHelper.loadPopupAnimations(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    contentView = findViewById(R.id.popup_content);
  }

  @Override
  protected final void computeOffset(int[] offset) {
    ViewGroup.MarginLayoutParams lp =
        (ViewGroup.MarginLayoutParams) popupView.getLayoutParams();
    // Example: an anchor 50 tall with a soft-key offset of 20 gives 30.
    int softKeyMarginBottom = anchorView.getHeight() - getSoftKeyOffset();
    // Example: rightMargin 10 and leftMargin 4 give a horizontal offset of 3.
    offset[0] = (lp.rightMargin - lp.leftMargin) / 2;
    // Example: bottomMargin 8 and the 30 above give -22.
    offset[1] = lp.bottomMargin - softKeyMarginBottom;
    // Placement flags for this popup.
    offset[2] = 323;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    contentView.measure(widthMeasureSpec, heightMeasureSpec);

    int width = contentView.getMeasuredWidth();
    // The total height includes extraHeight and the soft-key offset in both branches below, even
    // though popupView itself is only stretched to that height when it covers the soft key.
    int height = contentView.getMeasuredHeight() + extraHeight;
    int softKeyOffset = getSoftKeyOffset();
    height += softKeyOffset;
    // Example: content 40 tall, extraHeight 5 and offset 20 make popupView exactly 65 tall;
    // otherwise popupView stays 40 tall and the remaining height is left empty.
    if (coversSoftKey()) {
      popupView.measure(
          MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    } else {
      popupView.measure(
          MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(contentView.getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    ViewGroup.MarginLayoutParams lp =
        (ViewGroup.MarginLayoutParams) popupView.getLayoutParams();
    // Margins are added on top of the child's size, and the suggested minimum still wins if it is
    // larger.
    width = Math.max(width + lp.leftMargin + lp.rightMargin, getSuggestedMinimumWidth());
    height = Math.max(height + lp.topMargin + lp.bottomMargin,
            getSuggestedMinimumHeight());

    setMeasuredDimension(width, height);
  }

  @Override
  public void reset() {
  }

  @Override
  public KeyData handle(float x, float y, boolean forceRefresh) {
    return popupView.handle(x, y, forceRefresh);
  }

  @Override
  public Animator getShowPopupAnimation(PopupAnimationHelper helper, boolean isPortrait) {
    Animator animator = null;
    // In portrait mode no show animation is returned, so callers get null there.
    if (popupAnimators != null && ! isPortrait) {
      helper.attachAnimation(popupAnimators[0], this, 0);
      animator = popupAnimators[0];
    }
    return animator;
  }

  @Override
  public Animator getHidePopupAnimation(PopupAnimationHelper helper) {
    Animator animator = null;
    if (popupAnimators != null) {
      // The hide animator is passed with id 1 and the show animator with id 0.
      helper.attachAnimation(popupAnimators[1], this, 1);
      animator = popupAnimators[1];
    }
    return animator;
  }

  @Override
  public void onPopupAnimationStart(int animationId) {
    // Animate around the bottom center.
    setPivotX( 0.5f * getMeasuredWidth());
    // With the pivot at the bottom centre, scaling grows and shrinks toward the anchor below.
    setPivotY( getMeasuredHeight());
  }

  @Override
  public void onPopupAnimationEnd(int animationId) {
  }
}
