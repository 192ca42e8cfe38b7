package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.view.View;

/**
 * Used to provide softkey view's touch behavior.
 */
public interface SoftKeyViewsHolder {

  /**
   * Sets the softkey view's touch listener.
   */
  public void setSoftKeyViewOnTouchListener(View.OnTouchListener listener);
}
