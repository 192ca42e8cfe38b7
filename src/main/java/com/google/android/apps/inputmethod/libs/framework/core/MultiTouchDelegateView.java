package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stands between the keyboard and the popups over it: each finger's touches go to the child under
 * it, so two handles can be dragged at once.
 */
public class MultiTouchDelegateView extends FrameLayout {

  public MultiTouchDelegateView(Context context) {
    this(context, null);
  }

  public MultiTouchDelegateView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setMotionEventSplittingEnabled(true);
  }
}
