/*
 * Callback for experiment flags, keyed by the flag's resource id.
 */
package com.google.android.apps.inputmethod.libs.experiments;

/** Told when the value of an experiment flag it observes may have changed. */
public interface FlagObserver {
  void onFlagChanged(int resourceId);
}
