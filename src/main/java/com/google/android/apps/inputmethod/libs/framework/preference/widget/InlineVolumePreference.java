/*
 * Stores seek bar progress as a float equal to progress times the step size, and divides back by
 * the step on read.
 */
package com.google.android.apps.inputmethod.libs.framework.preference.widget;

import android.content.Context;
import android.util.AttributeSet;

public class InlineVolumePreference extends InlineSeekBarPreference
{
  public InlineVolumePreference(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public InlineVolumePreference(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  @Override
  protected int getProgressFromValue(int defaultProgress)
  {
    // Rounding absorbs float error: with step 0.1, a stored 0.7 may divide to just under 7, yet
    // still yields progress 7; a missing value falls back to defaultProgress.
    return Math.round(getPersistedFloat(defaultProgress * getStepSize()) / getStepSize());
  }

  @Override
  protected void setProgress(int progress)
  {
    persistFloat(progress * getStepSize());
  }
}
