package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.support.v4.view.FourDirectionalViewPager;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Helper for FourDirectionalViewPager to handle undesired touch events.
 */
public class ViewPagerTouchHandleHelper {
  private final int touchSlop;
  private FourDirectionalViewPager.Orientation orientation = FourDirectionalViewPager.Orientation.HORIZONTAL;
  private float downX;
  private float downY;
  private boolean touchHandled;

  public ViewPagerTouchHandleHelper(Context context) {
    ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
    // The platform's paging slop, scaled to pixels for the display.
    touchSlop = viewConfiguration.getScaledPagingTouchSlop();
  }

  public void setOrientation(FourDirectionalViewPager.Orientation orientation) {
    this.orientation = orientation;
  }

  /**
   * Every event of a gesture must be passed in, starting with the down event that resets the
   * state. The up event is changed in place, so this must run before that event is dispatched
   * further.
   */
  public void onTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downX = event.getX();
        downY = event.getY();
        touchHandled = false;
        break;

      case MotionEvent.ACTION_UP:
        // Check the final position too, in case no move event exceeded
        // touchSlop.
        if (exceedsTouchSlop(event)) {
          touchHandled = true;
        }
        // Convert MotionEvent.ACTION_UP to MotionEvent.ACTION_CANCEL if the
        // touch has moved further than touchSlop.
        if (touchHandled) {
          event.setAction(MotionEvent.ACTION_CANCEL);
        }
        break;

      case MotionEvent.ACTION_MOVE:
        // touchHandled is set to true if user drags enough to indicate that
        // she really wants to change page.
        if (exceedsTouchSlop(event)) {
          // Once set, this stays true until the next down event, even if the finger moves back.
          touchHandled = true;
        }
        break;
    }
  }

  /**
   * Checks whether has exceeded touch slop in current orientation.
   */
  private boolean exceedsTouchSlop(MotionEvent event) {
    // Only the axis of the current orientation counts, and the test is strict. With a slop of 16
    // and downX 100, an x of 116 does not exceed it but 117 does.
    if (orientation == FourDirectionalViewPager.Orientation.HORIZONTAL) {
      return (Math.abs(downX - event.getX()) > touchSlop);
    } else {
      return (Math.abs(downY - event.getY()) > touchSlop);
    }
  }
}
