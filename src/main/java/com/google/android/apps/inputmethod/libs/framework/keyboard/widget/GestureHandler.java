/*
 * Sets a flag when the gesture detector reports a long press and clears it at the start of each
 * new gesture, so callers can check it while the gesture lasts.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** Notes whether the gesture on a candidate list has become a long press. */
final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
  boolean longPressInProgress;

  @Override
  public boolean onDown(MotionEvent event) {
    // Each new touch starts out as not a long press.
    longPressInProgress = false;
    return false;
  }

  @Override
  public void onLongPress(MotionEvent event) {
    longPressInProgress = true;
  }
}
