/*
 * A plain frame layout with only the inflation constructor, so it is built from layout XML and
 * adds no behavior of its own.
 */
package com.google.android.apps.inputmethod.libs.framework.firstrun;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The layer over the tutorial's pages, handed to each page as it is bound. */
public class TutorialOverlayView extends FrameLayout {

  public TutorialOverlayView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
