/*
 * Keeps a list preference in step with its stored value when any code writes the same key. The
 * change listener is registered once the preference joins a hierarchy and dropped before removal,
 * and each matching change is fed back through setValue, which also forces a redraw on older
 * platform releases.
 */
package com.google.android.apps.inputmethod.libs.framework.preference.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;

public class AutoSyncedListPreference extends ListPreference implements SharedPreferences.OnSharedPreferenceChangeListener {
   public AutoSyncedListPreference(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public AutoSyncedListPreference(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   @Override
   protected void onAttachedToHierarchy(PreferenceManager manager) {
      super.onAttachedToHierarchy(manager);
      this.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
   }

   @Override
   protected void onPrepareForRemoval() {
      this.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
      super.onPrepareForRemoval();
   }

   @Override
   public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
      // Changes to other keys are ignored; if the key holds no string, the current value is passed
      // as the fallback and kept.
      if(key.equals(this.getKey())) {
         this.setValue(preferences.getString(key, this.getValue()));
      }

   }

   @Override
   public void setValue(String value) {
      String oldValue = this.getValue();
      super.setValue(value);
      // Notifies only below KitKat and only on a real change: null to "a" notifies, "a" to "a"
      // does not, and TextUtils.equals counts two nulls as equal.
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && !TextUtils.equals(oldValue, value)) {
         this.notifyChanged();
      }

   }
}
