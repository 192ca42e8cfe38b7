/*
 * A ViewPager whose paging can be switched off with pagingEnabled. When it is false, the touch and
 * intercept handlers return false without passing events to ViewPager, so the pages cannot be
 * dragged.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;

import android.support.v4.view.ViewPager;

/**
 * Slide page cancelable ViewPager
 */
public class SlidePageCancelableViewPager extends ViewPager {
  public boolean pagingEnabled = true;

  public SlidePageCancelableViewPager(Context context) {
    super(context);
  }

  public SlidePageCancelableViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return pagingEnabled && super.onTouchEvent(event);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    return pagingEnabled && super.onInterceptTouchEvent(event);
  }

  @Override
  public void sendAccessibilityEvent(int eventType) {
    super.sendAccessibilityEvent(eventType);
    if (!pagingEnabled) {
      // Only while paging is off, accessibility focus also sends a window-state-changed event.
      if (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
        sendAccessibilityEventUnchecked(AccessibilityEvent.obtain(
            AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
      }
    }
  }
}
