/*
 * Keeps the check box in step with its shared preferences key while the preference is attached. It
 * registers as a change listener on attach and unregisters before removal. When this key changes
 * elsewhere, the stored value is copied into the box.
 */
package com.google.android.apps.inputmethod.libs.framework.preference.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

/**
 * A check box preference that follows its key when the value is written elsewhere, e.g. by the
 * keyboard, while it is shown.
 */
public class AutoSyncedCheckBoxPreference extends CheckBoxPreference
    implements SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * Each constructor only passes its arguments to the matching CheckBoxPreference constructor.
   */
  public AutoSyncedCheckBoxPreference(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public AutoSyncedCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public AutoSyncedCheckBoxPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AutoSyncedCheckBoxPreference(Context context) {
    super(context);
  }

  @Override
  protected void onAttachedToHierarchy(PreferenceManager manager) {
    super.onAttachedToHierarchy(manager);
    // Registered here and not in a constructor, because getSharedPreferences() has no
    // PreferenceManager to draw on before the preference is attached.
    getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  protected void onPrepareForRemoval() {
    // Unregistered before super runs, while the shared preferences are still reachable, so no
    // change reaches a removed preference.
    getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    super.onPrepareForRemoval();
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
    // Ignores changes to other keys. This assumes the preference has a key.
    if (getKey().equals(key)) {
      // Passing isChecked() as the default leaves the box as it is when the key has no stored
      // value.
      setChecked(preferences.getBoolean(key, isChecked()));
    }
  }
}
