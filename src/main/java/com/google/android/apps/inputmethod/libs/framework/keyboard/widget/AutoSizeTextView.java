package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.BitmapUtils;

/**
 * TextView object that is able to automatically reduce font size while keep font scale ratio as
 * necessary for text to fit the width.
 */
public class AutoSizeTextView extends AutoCenterScaleTextView {

  private float minimumTextSize;

  public AutoSizeTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (attrs != null) {
      minimumTextSize =
          BitmapUtils.getFloat(context, attrs, "minimum_text_size", 0f);
    } else {
      minimumTextSize = 0;
    }
    // Ratio of the minimum size to the current size, for example 12 / 24 = 0.5; with no attribute
    // the minimum is 0, so the ratio is 0.
    setMinimumScale(minimumTextSize / getTextSize());
    scaleType = 3;
  }

  public AutoSizeTextView(Context context) {
    this(context, null);
  }

  @Override
  public void setTextSize(float size) {
    super.setTextSize(size);
    // The ratio is recomputed on every size change, so it always reflects the latest size.
    setMinimumScale(minimumTextSize / getTextSize());
  }

  @Override
  public void setTextSize(int unit, float size) {
    super.setTextSize(unit, size);
    // The resulting pixel size is used, so the ratio is meaningful for any unit.
    setMinimumScale(minimumTextSize / getTextSize());
  }
}
