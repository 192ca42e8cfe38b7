package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

import unnamed.ExperimentConfig;
import unnamed.Logger;

/**
 * OrientationAwarePreferences is a wrapper of the global preferences which keeps the settings
 * keys that should be handled in the orientation aware manner.
 *
 * Users can get the orientation aware key by using getString() method. Feature developers can
 * listen to the preference change by using OnOrientationAwarePreferenceChangeListener.
 */
public final class OrientationAwarePreferences
    implements SharedPreferences.OnSharedPreferenceChangeListener {
  /** Listener interface for changes of orientation aware setting enabled flag and orientation. */
  public static interface OnOrientationAwarePreferenceChangeListener {

    /** Callback method called when the device's orientation is changed. */
    void onOrientationChanged(int orientation);

    /**
     * Callback method called when the setting to enable the orientation aware setting is changed.
     *
     * @param enabled true when enabled, false when disabled
     */
    void onOrientationAwarenessChanged(boolean enabled);
  }

  private static OrientationAwarePreferences sInstance;

  public final ExperimentConfig experimentConfig;
  /**
   * Backed by a WeakHashMap, so registered listeners are held weakly and vanish once otherwise
   * unreferenced; iteration over the synchronized set is not itself locked.
   */
  public final Set<OnOrientationAwarePreferenceChangeListener> listeners =
      Collections.synchronizedSet(
          Collections.newSetFromMap(
              new WeakHashMap<OnOrientationAwarePreferenceChangeListener, Boolean>()));
  private Set<String> orientationAwareKeys =
      Collections.synchronizedSet(new HashSet<String>());

  /**
   * A process-wide singleton; the first caller's context is used, and only its application context
   * is kept.
   */
  public static synchronized OrientationAwarePreferences getInstance(Context context) {
    if (sInstance == null) {
      sInstance = new OrientationAwarePreferences(context);
    }
    return sInstance;
  }

  private OrientationAwarePreferences(Context context) {
    experimentConfig = ExperimentConfig.getInstance(context.getApplicationContext());
    Collections.addAll(orientationAwareKeys,
        context.getResources().getStringArray(R.array.orientation_aware_pref_keys));
  }

  @Override
  public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    // Notifies the listeners when the orientation awareness setting changes.
    if (experimentConfig.matchesKey(key, R.string.settings_key_is_orientation_aware_enabled)) {
      boolean enabled =
          experimentConfig.getBoolean(R.string.settings_key_is_orientation_aware_enabled, false);
      for (OnOrientationAwarePreferenceChangeListener listener : listeners) {
        listener.onOrientationAwarenessChanged(enabled);
      }
    }
  }

  private boolean isOrientationAwareEnabled() {
    return experimentConfig.getBoolean(R.string.settings_key_is_orientation_aware_enabled, false);
  }

  /**
   * Appends the orientation suffix to the key when orientation awareness is enabled and the key
   * is orientation aware; otherwise returns the key unchanged.
   */
  private final String getOrientationAwareKey(Resources resources, String prefKey) {
    String key = prefKey;
    int orientation = resources.getConfiguration().orientation;
    // A key gets a suffix only when awareness is on and the key is registered, e.g. "mode" becomes
    // "mode.landscape" in landscape.
    if (isOrientationAwareEnabled() && orientationAwareKeys.contains(key)) {
      switch (orientation) {
        case Configuration.ORIENTATION_PORTRAIT:
          key = key + ".portrait";
          break;
        case Configuration.ORIENTATION_LANDSCAPE:
          key = key + ".landscape";
          break;
        // Orientations other than portrait and landscape log a warning and fall back to the
        // portrait key.
        default:
          Logger.w("Unexpected orientation (%d) is given.",
              resources.getConfiguration().orientation);
          key = key + ".portrait";
          break;
      }
    }
    return key;
  }

  /**
   * Gets the orientation-aware key for the given resource identifier.
   */
  public final String getString(Resources resources, int resId) {
    return getOrientationAwareKey(resources, resources.getString(resId));
  }

  /** Returns true if the key matches the given resource identifier. */
  public final boolean matches(Resources resources, String key, int resId) {
    // Compares against the suffixed form, so a raw unsuffixed key does not match while awareness
    // applies to this key.
    String resIdKey = getOrientationAwareKey(resources, resources.getString(resId));
    return key.equals(resIdKey);
  }
}
