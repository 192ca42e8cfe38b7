package com.google.android.apps.inputmethod.libs.framework.preference;

import android.preference.PreferenceScreen;

/**
 * An activity that adjusts each preference screen its fragments load, e.g. removes the
 * preferences the device can't use.
 */
public interface IPreferenceHandler {

  /** Called by a fragment once it has loaded {@code screen}. */
  void initializePreferenceItems(PreferenceScreen screen);
}
