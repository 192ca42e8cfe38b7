package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;


/**
 * TextView object that is able to automatically reduce font X scale as necessary for text to fit
 * the width.
 */
public class AutoScaleXTextView extends AutoCenterScaleTextView {

  public AutoScaleXTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Selects scaling mode 2 in the base class, which by the class comment shrinks the font X
    // scale rather than its size.
    scaleType = 2;
  }

  public AutoScaleXTextView(Context context) {
    this(context, null);
  }
}
