package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.ScalableViewGroup;

/**
 * Keyboard view holder group whose keyboard scale can be set from outside.
 */
public class KeyboardViewHolderGroup extends ScalableViewGroup {

  public KeyboardViewHolderGroup(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public KeyboardViewHolderGroup(Context context) {
    super(context);
  }

  /*
   * Exposes the keyboard scale setter of the parent class.
   */
  public final void setKeyboardScale(float scale) {
    // The caller chooses the scale; nothing here checks its range.
    super.applyKeyboardScale(scale);
  }
}
