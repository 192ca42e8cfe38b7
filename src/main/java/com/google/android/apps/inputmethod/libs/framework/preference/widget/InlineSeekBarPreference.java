/*
 * Shows a seek bar inside the preference row and stores the chosen value only when the user lets
 * go. The bar itself runs from 0 to max - min, so min is subtracted when a value is shown and
 * added back when it is read. Subclasses change how a progress maps to the stored value by
 * overriding getProgressFromValue and setProgress together. The step size is only read from
 * attributes and handed out.
 */
package com.google.android.apps.inputmethod.libs.framework.preference.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.google.android.apps.inputmethod.libs.framework.R;

import unnamed.AttributeReader;

/**
 * A preference with a seek bar in its row. Progress runs from the un-namespaced attribute
 * {@code min} to {@code max} (defaults 0 and 100); {@code step_size} (default 1) is what one step
 * is worth to subclasses. The progress is stored as an int unless a subclass stores another form;
 * android:defaultValue is the progress shown while nothing is stored.
 */
public class InlineSeekBarPreference extends Preference
    implements SeekBar.OnSeekBarChangeListener {
  private final int min;
  private final int max;
  private final float stepSize;
  /** Set from android:defaultValue while the superclass constructor runs; no initializer. */
  private Integer defaultProgress;

  public InlineSeekBarPreference(Context context, AttributeSet attrs) {
    // Uses the platform's usual preference style.
    this(context, attrs, android.R.attr.preferenceStyle);
  }

  public InlineSeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // A null namespace reads the bare attribute, as in min="5" rather than a namespaced form.
    min = AttributeReader.getInt(context, attrs, null, "min", 0);
    max = AttributeReader.getInt(context, attrs, null, "max", 100);
    stepSize = AttributeReader.getFloat(context, attrs, null, "step_size", 1);
    // Puts the seek bar layout in the row's widget slot, where onBindView finds it by id.
    setWidgetLayoutResource(R.layout.inline_seek_bar);
  }

  public int getMin() {
    return min;
  }

  public int getMax() {
    return max;
  }

  public float getStepSize() {
    return stepSize;
  }

  /** The progress the stored value stands for; {@code defaultProgress} if none is stored. */
  protected int getProgressFromValue(int defaultProgress) {
    // Returns the stored int, or the given fallback when nothing is stored.
    return getPersistedInt(defaultProgress);
  }

  /** Stores the value {@code progress} stands for. */
  protected void setProgress(int progress) {
    // Writes the progress unchanged as an int.
    persistInt(progress);
  }

  @Override
  protected Object onGetDefaultValue(TypedArray array, int index) {
    // A missing value reads as 0.
    defaultProgress = array.getInt(index, 0);
    return defaultProgress;
  }

  @Override
  protected void onBindView(View view) {
    super.onBindView(view);
    SeekBar seekBar = (SeekBar) view.findViewById(R.id.inline_seek_bar);
    // Shifts the range to start at 0: min 50 and max 200 give a bar from 0 to 150.
    seekBar.setMax(max - min);
    seekBar.setProgress(
        getProgressFromValue(defaultProgress != null ? defaultProgress : min) - min);
    // Registered after the progress is set, so setting the start value does not come back through
    // this listener.
    seekBar.setOnSeekBarChangeListener(this);
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {}

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // Turns bar progress back into a value: a thumb at 30 with min 50 gives 80.
    int progress = seekBar.getProgress() + min;
    // The value is stored only if the change listener accepts it, or if no listener is set.
    if (callChangeListener(progress)) {
      setProgress(progress);
    }
  }
}
