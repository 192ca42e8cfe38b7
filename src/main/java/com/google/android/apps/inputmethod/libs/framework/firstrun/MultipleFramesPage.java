package com.google.android.apps.inputmethod.libs.framework.firstrun;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import unnamed.AttributeReader;
import unnamed.PageSwitchRunnable;

/**
 * Multiple frames in one page that will show one after another.
 * Multiple frames are defined in xml, and support configuration of
 * switching interval and fade out animator.
 */
public class MultipleFramesPage extends FrameLayout implements IMultipleFramesAnimatePage {
  // Time delay between showing each page.
  final int switchIntervalMs;
  private final Animator fadeOutAnimator;
  private final PageFadeListener fadeListener;
  private final Runnable switchPageTask = new PageSwitchRunnable(this);

  public int currentPage = 0;

  public MultipleFramesPage(Context context) {
    super(context);
    fadeOutAnimator = null;
    fadeListener = null;
    switchIntervalMs = 2000;
  }

  public MultipleFramesPage(Context context, AttributeSet attrs) {
    super(context, attrs);

    this.switchIntervalMs = AttributeReader.getInt(
        context, attrs, null, "page_switch_interval", 2000);
    int animatorId = AttributeReader.getResourceId(
        context, attrs, null, "fade_out_animator", 0);
    if (animatorId != 0) {
      this.fadeOutAnimator = AnimatorInflater.loadAnimator(context, animatorId);
      fadeListener = new PageFadeListener();
      // The listener is attached once here; each switch only calls prepare on it with new views.
      fadeOutAnimator.addListener(fadeListener);
    } else {
      this.fadeOutAnimator = null;
      this.fadeListener = null;
    }
  }

  @Override
  public void addView(View child, int index, ViewGroup.LayoutParams params) {
    super.addView(child, index, params);
    // Only the first child starts out visible, which matches the initial currentPage of 0.
    if (this.getChildCount() == 1) {
      child.setVisibility(VISIBLE);
    }  else {
      child.setVisibility(GONE);
    }
  }

  @Override
  public void activate() {
    showPage(0, false, true);
  }

  @Override
  public void deactivate() {
    if (fadeOutAnimator != null) {
      // Cancelling triggers onAnimationCancel, which completes the pending swap before the reset
      // below.
      fadeOutAnimator.cancel();
    }
    showPage(0, false, false);
    // The pending switch is removed after showPage, because showPage does not schedule one when
    // keepSwitching is false.
    removeCallbacks(switchPageTask);
  }

  /*
   * Shows the pageIndex of this page's child view and keep switching pages
   * with the specified time interval configured by xml.
   *
   * @param pageIndex The page index of the child to be shown first.
   * @param animateSwitch Whether animation is used to switch from one page to
   *     another. If true, turn on the animation on page switching.
   * @param keepSwitching Whether the feature should keep switching pages with
   *     {@link #switchIntervalMs}. If true, keep switching to the next page
   *     after {@link #switchIntervalMs}.
   */
  public void showPage(int pageIndex, boolean animateSwitch,
      boolean keepSwitching) {
    int pageCount = getChildCount();
    if (pageIndex < 0) {
      pageIndex = 0;
    } else if (pageIndex >= pageCount) {
      // With no children, pageCount - 1 is -1. That equals currentPage only if currentPage is -1;
      // otherwise getChildAt returns null below.
      pageIndex = pageCount - 1;
    }

    // Page is already at the desired page.
    if (this.currentPage == pageIndex) {
      // Even with no visible change, the next automatic switch is still scheduled when
      // keepSwitching is requested.
      if (keepSwitching) {
        postDelayed(switchPageTask, switchIntervalMs);
      }
      return;
    }

    View currentView = getChildAt(this.currentPage);
    View nextView = getChildAt(pageIndex);

    // The fade runs only if the outgoing view is visible; fading a hidden view would delay the
    // switch for nothing.
    if (fadeOutAnimator != null && animateSwitch
        && currentView.getVisibility() == VISIBLE) {
      // Animated fade out.
      fadeOutAnimator.setTarget(currentView);
      fadeListener.prepare(currentView, nextView,
                             keepSwitching ? switchPageTask : null);
      fadeOutAnimator.start();
    } else {
      // Immediate fade out.
      currentView.setVisibility(View.GONE);

      nextView.setVisibility(View.VISIBLE);
      if (keepSwitching) {
        postDelayed(switchPageTask, switchIntervalMs);
      }
    }

    // currentPage is updated right away, even while the fade is still running, so a second call
    // sees the new index.
    this.currentPage = pageIndex;
  }

  /**
   * Handles transition completion for fading out then displaying the next
   * view.
   */
  final class PageFadeListener extends AnimatorListenerAdapter {
    private MultipleFramesPage page = MultipleFramesPage.this;
    private View fadingView;
    private View showingView;
    private Runnable onFinished;

    PageFadeListener() {
    }

    public void prepare(View fadingView, View showingView, Runnable onFinished) {
      this.fadingView = fadingView;
      this.showingView = showingView;
      this.onFinished = onFinished;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
      // A cancel finishes the swap, like the end case, but does not schedule the next switch.
      fadingView.setVisibility(View.GONE);
      // Since view alpha is probably 0, reset it too.
      fadingView.setAlpha(1);

      showingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
      fadingView.setVisibility(View.GONE);
      // Since view alpha is probably 0, reset it too.
      fadingView.setAlpha(1);

      showingView.setVisibility(View.VISIBLE);
      // onFinished is null when keepSwitching was false, which stops the cycle after this switch.
      if (onFinished != null) {
        // Schedule the next switch after the page show interval.
        page.postDelayed(onFinished, page.switchIntervalMs);
      }
    }
  }
}
