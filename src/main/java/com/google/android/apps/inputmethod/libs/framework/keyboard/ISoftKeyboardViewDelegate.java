/*
 * Callbacks a soft keyboard view makes to its owner: touch events in two stages, accessibility
 * actions on keys, and attach, detach and layout changes.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.core.Action;

/** Receives what happens to a {@link SoftKeyboardView}. */
public interface ISoftKeyboardViewDelegate {

  /**
   * Called with each touch event before the key views see it; returns {@code true} if it is
   * taken.
   */
  boolean preHandleTouchEvent(MotionEvent event);

  void handleTouchEvent(MotionEvent event);

  /** A key view was clicked or long-clicked through accessibility services. */
  void handleAccessibilityAction(View view, Action action);

  void onAttachedToWindow();

  void onDetachedFromWindow();

  /**
   * Mirrors View.onLayout, with the view's new bounds relative to its parent.
   */
  void onLayout(boolean changed, int left, int top, int right, int bottom);
}
