/*
 * A FrameLayout that shows one chosen child at a time. setChildView adds the view if needed,
 * brings it forward, makes it visible and sets every other child to GONE. When children already
 * existed, it posts hideChildRunnable, which the next call cancels. removeAllViews also clears the
 * tracked child.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.ChildViewHider;

/**
 * A generic view host that can hold at most one child view.
 */
public class SingleViewHolder extends FrameLayout {
  private View childView;
  /**
   * Removed at the start of each setChildView, so only the latest switch's run stays queued.
   */
  private Runnable hideChildRunnable = new ChildViewHider(this);

  public static View getChildView(SingleViewHolder holder) {
    return holder.childView;
  }

  public SingleViewHolder(Context context) {
    super(context);
  }

  public SingleViewHolder(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SingleViewHolder(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setChildView(View view) {
    // Counted before the new view is added, so the first view put into an empty holder posts
    // nothing.
    int prevCount = getChildCount();
    removeCallbacks(hideChildRunnable);
    childView = view;
    if (childView != null) {
      // A view already in this holder is reordered, not added twice. A null view leaves every
      // child hidden.
      if (childView.getParent() == this) {
        bringChildToFront(childView);
      } else {
        addView(view);
      }
      childView.setVisibility(View.VISIBLE);
    }
    // Hide all child views other than current one.
    for (int i = 0, count = getChildCount(); i < count; ++i) {
      View v = getChildAt(i);
      if (null != v && v != childView) {
        v.setVisibility(View.GONE);
      }
    }
    if (prevCount > 0) {
      post(hideChildRunnable);
    }
  }

  public boolean hasChildView() {
    return childView != null;
  }

  @Override
  public void removeAllViews() {
    super.removeAllViews();
    // Keeps hasChildView false once the views are gone.
    childView = null;
  }
}
