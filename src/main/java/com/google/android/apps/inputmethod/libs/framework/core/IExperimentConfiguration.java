package com.google.android.apps.inputmethod.libs.framework.core;

import android.util.Printer;

import com.google.android.apps.inputmethod.libs.experiments.FlagObserver;

/**
 * The experiment flags the program reads: by name, or by the id of the resource that names the
 * flag and holds its default; overrides set on this device win over fetched values.
 */
public interface IExperimentConfiguration {
  void addObserver(int resourceId, FlagObserver flagObserver);

  void removeObserver(int resourceId, FlagObserver flagObserver);

  void clearOverrides();

  boolean getBoolean(String key, boolean defaultValue);

  boolean getBoolean(int resourceId, boolean defaultValue);

  String getString(String key, String defaultValue);

  String getString(int resourceId, String defaultValue);

  long getLong(String key, long defaultValue);

  long getLong(int resourceId, long defaultValue);

  float getFloat(String key, float defaultValue);

  float getFloat(int resourceId, float defaultValue);

  byte[] getBytesValue(String key, byte[] defaultValue);

  void setBooleanOverride(String key, boolean value);

  void setBooleanOverride(int resId, boolean value);

  void setStringOverride(String key, String value);

  void setStringOverride(int resId, String value);

  void setLongOverride(String key, long value);

  void setLongOverride(int resId, long value);

  void setFloatOverride(String key, float value);

  void setFloatOverride(int resId, float value);

  void setBytesValueOverride(String key, byte[] value);

  /** Registers the app's experiments with the experiment service. */
  void register();

  /** Fetches new flag values: now if forced, else when one is due or announced. */
  void refreshConfiguration(boolean isForceFetch);

  void cancelRefreshConfiguration();

  void dump(Printer printer);
}
