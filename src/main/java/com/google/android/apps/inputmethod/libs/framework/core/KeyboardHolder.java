package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Holds the keyboard's view groups in the keyboard area; in one-handed mode it sits at the
 * keyboard's margin and its content is drawn at {@link #keyboardScale}.
 */
public class KeyboardHolder extends LinearLayout {
  /** The scale the keyboard is drawn at. */
  public float keyboardScale = 1.0f;

  public KeyboardHolder(Context context) {
    super(context);
  }

  public KeyboardHolder(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
