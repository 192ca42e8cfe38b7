package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;


/**
 * TextView is able to automatically reduce font size as necessary for text to fit width.
 * And it is also automatically centered both on x and y axis.
 */
public class AutoCenteredLabelView extends AutoCenterScaleTextView {

  public AutoCenteredLabelView(Context context) {
    this(context, null);
  }

  public AutoCenteredLabelView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Selects scaling mode 1 in the base class; the class comment describes it as shrinking the
    // font size and centering on both axes.
    scaleType = 1;
  }

}
