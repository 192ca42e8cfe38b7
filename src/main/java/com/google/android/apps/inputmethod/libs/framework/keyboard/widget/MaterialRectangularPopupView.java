/*
 * A rectangular popup with an arrow view that sits above the anchor and is hidden when the popup
 * does not cover the soft key. computeOffset centres the arrow on the anchor through its left
 * margin, clamps it inside the popup's width, and adjusts the caller's offset array by the popup's
 * margins. onMeasure adds the soft-key offset to the height when the popup covers the key and
 * stretches the arrow to match. Show and hide animators are built on first request and reused:
 * both scale the popup on X and Y and the arrow on Y between 0.9 and 1.0, using resource
 * durations. When an animation starts, it sets pivots at the arrow and clears the selection; after
 * the show animation ends, it selects the default item.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.google.android.apps.inputmethod.libs.framework.keyboard.PopupAnimationHelper;

import unnamed.AnchoredPopupView;

/**
 * Class to represent a rectangular popup view. Responsible for animation attached to the view and
 * performing layout logic for this view especially the arrow view.
 * <p>
 * The arrow view is located right above the anchor view. The popup view and the arrow view are
 * scaled together by a single {@link AnimatorSet} for the show animation and another one, with
 * different parameters, for the hide animation.
 */
public class MaterialRectangularPopupView extends AnchoredPopupView {
  private View arrowView;

  private Animator showAnimator;
  private Animator hideAnimator;

  private int showDuration;
  private int hideDuration;

  public MaterialRectangularPopupView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    showDuration = context.getResources().getInteger(R.integer.popup_show_duration);
    hideDuration = context.getResources().getInteger(R.integer.popup_hide_duration);
  }

  public MaterialRectangularPopupView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    arrowView = findViewById(R.id.arrow_view);
    // When hidden like this, the arrow is GONE, and onMeasure below never measures it.
    if (!coversSoftKey()) {
      arrowView.setVisibility(View.GONE);
    }
  }

  @Override
  protected final void computeOffset(int[] offset) {
    // On entry, offset[0] holds the horizontal offset chosen by the caller, which the arrow has to
    // compensate for.
    int dx = offset[0];

    // Align the arrow with the anchor view center, compensating for the offset {dx}.
    arrowView.measure(0, 0);
    // A measure spec of 0 means UNSPECIFIED, so this is the arrow's natural width.
    int arrowWidth = arrowView.getMeasuredWidth();
    // Keep arrow view inside the bounds.
    int alignedDx = (int) ( - dx + ( anchorView.getWidth() - arrowWidth) / 2.0);
    int arrowLeftOffset;
    // Example: anchor width 100, arrow width 20 and dx 10 give -10 + 40 = 30; with dx 50 the
    // result is -10, so the arrow is pinned to the popup's left edge.
    if (alignedDx < 0) {
      arrowLeftOffset = 0;
    } else {
      // The popup's own width is needed only to clamp the right side.
      popupView.measure(0, 0);
      int popupWidth = popupView.getMeasuredWidth();
      // Example: popup width 40, alignedDx 30 and arrow width 20 give 50 > 40, so the arrow is
      // placed at 20, flush with the right edge.
      arrowLeftOffset = (alignedDx + arrowWidth > popupWidth) ? popupWidth - arrowWidth : alignedDx;
    }

    ViewGroup.MarginLayoutParams lp =
        (ViewGroup.MarginLayoutParams) popupView.getLayoutParams();
    ViewGroup.MarginLayoutParams arrowLayoutParams =
        (ViewGroup.MarginLayoutParams) arrowView.getLayoutParams();
    // The arrow copies the popup's margins except on the left, where its offset is added so it is
    // positioned relative to the popup's left edge.
    arrowLayoutParams.setMargins(arrowLeftOffset + lp.leftMargin, lp.topMargin,
            lp.rightMargin, lp.bottomMargin);
    // The margin change takes effect only after a new layout pass.
    arrowView.requestLayout();

    ViewGroup.MarginLayoutParams popupLayoutParams =
        (ViewGroup.MarginLayoutParams) popupView.getLayoutParams();
    // The incoming offsets are shifted by the popup's left and top margins.
    offset[0] -= popupLayoutParams.leftMargin;
    offset[1] -= popupLayoutParams.topMargin;
    // The 0x100 bit is ORed in, so the caller's other placement bits are kept.
    offset[2] |= 0x100;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    popupView.measure(widthMeasureSpec, heightMeasureSpec);

    int width = popupView.getMeasuredWidth();
    int height = popupView.getMeasuredHeight();
    // Only a popup that covers the soft key grows by the soft-key offset.
    if (coversSoftKey())
      height += getSoftKeyOffset();
    // The arrow is measured to the full height with an unspecified width.
    if (coversSoftKey())
      arrowView.measure(0, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

    ViewGroup.MarginLayoutParams lp =
        (ViewGroup.MarginLayoutParams) popupView.getLayoutParams();
    width = Math.max(width + lp.leftMargin + lp.rightMargin, getSuggestedMinimumWidth());
    height = Math.max(height + lp.topMargin + lp.bottomMargin,
            getSuggestedMinimumHeight());

    setMeasuredDimension(width, height);
  }

  @Override
  public Animator getShowPopupAnimation(PopupAnimationHelper helper, boolean isPortrait) {
    // Created once and cached, so each later show reuses the same AnimatorSet and its listener.
    if (showAnimator == null) {
      showAnimator = createAnimator(0, helper);
    }
    return showAnimator;
  }

  @Override
  public Animator getHidePopupAnimation(PopupAnimationHelper helper) {
    if (hideAnimator == null) {
      hideAnimator = createAnimator(1, helper);
    }
    return hideAnimator;
  }

  @Override
  public void onPopupAnimationStart(int animationId) {
    ViewGroup.MarginLayoutParams popupViewMarginLayoutParams =
        (ViewGroup.MarginLayoutParams) popupView.getLayoutParams();
    ViewGroup.MarginLayoutParams arrowViewMarginLayoutParams =
        (ViewGroup.MarginLayoutParams) arrowView.getLayoutParams();

    // Pivot popup and arrow around the arrow position.
    int pivotX = arrowViewMarginLayoutParams.leftMargin - popupViewMarginLayoutParams.leftMargin;

    // The pivot starts at the arrow's offset inside the popup. Example: with a popup 40 wide and
    // an arrow 20 wide at offset 20, the right edges match, so the pivot is 40, the right edge. At
    // offset 10, the pivot is 10 + 10 = 20, the arrow's centre. At offset 0, the pivot stays at
    // the left edge.
    if (popupViewMarginLayoutParams.leftMargin != arrowViewMarginLayoutParams.leftMargin) {
      if (popupViewMarginLayoutParams.leftMargin + popupView.getMeasuredWidth() ==
          arrowViewMarginLayoutParams.leftMargin + arrowView.getMeasuredWidth()) {
        pivotX += arrowView.getMeasuredWidth();
      } else {
        pivotX += arrowView.getMeasuredWidth() / 2;
      }
    }

    // A pivot at the bottom keeps the popup anchored over the arrow while it scales.
    popupView.setPivotX(pivotX);
    popupView.setPivotY(popupView.getMeasuredHeight());
    arrowView.setPivotX(pivotX);
    arrowView.setPivotY(arrowView.getMeasuredHeight());

    ((RectangularPopupView) popupView).clearSelection();
  }

  @Override
  public void onPopupAnimationEnd(int animationId) {
    // Only the show animation (id 0) selects the default item; the start of either animation
    // clears the selection, so popupView must be a RectangularPopupView.
    if (animationId == 0) {
      ((RectangularPopupView) popupView).selectDefaultItem();
    }
  }

  private final Animator createAnimator(int animationId, PopupAnimationHelper helper) {
    AnimatorSet timeline = new AnimatorSet();
    Animator animator;

    // The show animation scales up from 0.9 and decelerates; the hide animation mirrors it,
    // scaling down to 0.9 and accelerating.
    if (animationId == 0) {
      timeline.play(ObjectAnimator.ofFloat(popupView, View.SCALE_X, 0.9f, 1.0f))
          .with(ObjectAnimator.ofFloat(popupView, View.SCALE_Y, 0.9f, 1.0f))
          .with(ObjectAnimator.ofFloat(arrowView, View.SCALE_Y, 0.9f, 1.0f));
      timeline.setDuration(showDuration);
      timeline.setInterpolator(new DecelerateInterpolator());
    } else {
      timeline.play(ObjectAnimator.ofFloat(popupView, View.SCALE_X, 1.0f, 0.9f))
          .with(ObjectAnimator.ofFloat(popupView, View.SCALE_Y, 1.0f, 0.9f))
          .with(ObjectAnimator.ofFloat(arrowView, View.SCALE_Y, 1.0f, 0.9f));
      timeline.setDuration(hideDuration);
      timeline.setInterpolator(new AccelerateInterpolator());
    }

    // The helper supplies a listener tagged with this view and the animation id.
    timeline.addListener(helper.obtainListener(this, animationId));
    animator = timeline;

    return animator;
  }
}
