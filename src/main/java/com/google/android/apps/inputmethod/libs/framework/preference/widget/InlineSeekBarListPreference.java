/*
 * Turns seek bar positions into picks from a list of string values. Each position maps to the
 * entry at the same offset from the minimum, and that entry's text is what gets persisted. Reading
 * maps the stored string back to its position. The range, step size and persistence helpers come
 * from the superclass.
 */
package com.google.android.apps.inputmethod.libs.framework.preference.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.List;

import unnamed.PreferenceDefaults;

public class InlineSeekBarListPreference extends InlineSeekBarPreference {
  private List entryValues;

  public InlineSeekBarListPreference(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    readAttributes(context, attrs);
  }

  public InlineSeekBarListPreference(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    readAttributes(context, attrs);
  }

  private void readAttributes(Context context, AttributeSet attrs)
  {
    TypedArray array = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.entryValues });
    try
    {
      CharSequence[] values = array.getTextArray(0);
      if (values != null)
      {
        this.entryValues = Arrays.asList(values);
        // one entry value per seek bar position
        PreferenceDefaults.checkState(this.entryValues.size() == getMax() - getMin() + 1);
      }
    }
    finally
    {
      array.recycle();
    }
    // Only a step of 1 keeps seek bar positions and list indexes aligned one to one.
    PreferenceDefaults.checkState(getStepSize() == 1.0F);
  }

  @Override
  protected int getProgressFromValue(int defaultProgress)
  {
    // Example: min 1, values a, b, c and stored "b" give index 1 and progress 2; a stored string
    // not in the list leaves defaultProgress as the result.
    int index = this.entryValues.indexOf(getPersistedString(null));
    if (index != -1)
      defaultProgress = getMin() + index;
    return defaultProgress;
  }

  @Override
  protected void setProgress(int progress)
  {
    // Example: min 1 and progress 3 give index 2, so "c" is persisted; a position outside the list
    // fails the argument check.
    int index = progress - getMin();
    PreferenceDefaults.checkArgument(index >= 0 && index < this.entryValues.size());
    persistString(this.entryValues.get(index).toString());
  }
}
