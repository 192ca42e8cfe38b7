/*
 * A check box that mirrors a boolean preference read through ExperimentConfig. Its key and default
 * come from the XML attributes "pref_key" and "default". Its state is loaded after inflation and
 * reloaded each time its window gains focus, so changes made elsewhere show up.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import unnamed.BitmapUtils;
import unnamed.CheckedChangeListener;
import unnamed.ExperimentConfig;

/**
 * A check box bound to a boolean preference.
 */
public class PreferenceCheckBox extends CheckBox {
  public String key;
  private boolean defaultValue;

  /**
   * This constructor reads no attributes, so key stays null and the default stays false unless key
   * is set directly.
   */
  public PreferenceCheckBox(Context context) {
    super(context);
  }

  public PreferenceCheckBox(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(context, attrs);
  }

  public PreferenceCheckBox(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    readAttributes(context, attrs);
  }

  private final void readAttributes(Context context, AttributeSet attrs) {
    key = BitmapUtils.getAttributeString(context, attrs, null, "pref_key");
    defaultValue = BitmapUtils.getAttributeBoolean(context, attrs, null, "default", false);
  }

  @Override
  protected void onFinishInflate() {
    // setChecked in updateChecked notifies this listener when the state actually flips.
    setOnCheckedChangeListener(new CheckedChangeListener(this));
    updateChecked();
  }

  @Override
  public void onWindowFocusChanged(boolean focused) {
    super.onWindowFocusChanged(focused);
    // Focus gain is the point where the preference may have changed elsewhere.
    if (focused) {
      updateChecked();
    }
  }

  private final void updateChecked() {
    ExperimentConfig experimentConfig = ExperimentConfig.getInstance(getContext());
    setChecked(experimentConfig.getBoolean(key, defaultValue));
  }
}
