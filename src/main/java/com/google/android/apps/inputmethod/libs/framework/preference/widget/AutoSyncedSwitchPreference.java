/*
 * Mirrors the switch state from shared preferences. After the preference is attached it listens
 * for writes to any key, and when its own key changes it re-reads the stored boolean and updates
 * the checked state.
 */
package com.google.android.apps.inputmethod.libs.framework.preference.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

public class AutoSyncedSwitchPreference
  extends SwitchPreference
  implements SharedPreferences.OnSharedPreferenceChangeListener
{
  public AutoSyncedSwitchPreference(Context context)
  {
    super(context);
  }

  public AutoSyncedSwitchPreference(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public AutoSyncedSwitchPreference(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onAttachedToHierarchy(PreferenceManager manager)
  {
    super.onAttachedToHierarchy(manager);
    getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  protected void onPrepareForRemoval()
  {
    // Pairs with the registration made on attach, so a removed preference stops getting change
    // callbacks.
    getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    super.onPrepareForRemoval();
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
  {
    if (key.equals(getKey())) {
      // Passing isChecked() as the default keeps the current state when the key holds no boolean.
      setChecked(preferences.getBoolean(key, isChecked()));
    }
  }
}
