/*
 * Static helpers that read Settings.Secure through a content resolver, each falling back to the
 * caller's default; the private constructor keeps the class from being instantiated.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.voice;

import android.content.ContentResolver;
import android.provider.Settings;

/** Reads the voice input's tuning values from the system's secure settings. */
final class SettingsUtil {
  private SettingsUtil() {}

  /** The setting {@code key} as a string, or {@code defaultValue} when it is not set. */
  static String getSettingsString(ContentResolver resolver, String key, String defaultValue) {
    String value = Settings.Secure.getString(resolver, key);
    // Only an absent setting gives the default; an empty string is returned as it is.
    return value != null ? value : defaultValue;
  }

  /** The setting {@code key} as an int, or {@code defaultValue} when it is unset or no number. */
  static int getSettingsInt(ContentResolver resolver, String key, int defaultValue) {
    return Settings.Secure.getInt(resolver, key, defaultValue);
  }
}
