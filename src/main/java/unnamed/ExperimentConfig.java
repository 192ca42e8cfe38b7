/*
 * One instance per application context wraps the default SharedPreferences. Creating it registers
 * a single change listener, which forwards every change to the listeners added here. Almost every
 * public method is another name for one of a few primitives: key turns a string resource id into a
 * key name, the getters read through, and the setters build an editor and then apply or commit it.
 * No values are cached here; every read goes to the shared preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The app's preference store: the default shared preferences, which the settings screens write.
 * Keys are given as strings or as string resource ids; a bool resource id given to
 * {@link #getBoolean(int, boolean)} is a fixed flag and yields the resource's own value. Writes
 * are applied in the background unless the caller asks for them to be committed at once.
 */
public final class ExperimentConfig {
  /**
   * getInstance replaces this when a different application context is passed.
   */
  private static ExperimentConfig instance;

  private final Context context;
  private final SharedPreferences sharedPreferences;
  /** Resolves key resource ids to key names; {@code preferences.getString(resId)}. */
  public final Context preferences;
  /**
   * A copy-on-write set, so a listener added twice is kept once, and listeners may be removed
   * while a change is being dispatched.
   */
  private final Set<OnSharedPreferenceChangeListener> listeners =
      new CopyOnWriteArraySet<OnSharedPreferenceChangeListener>();
  /** Held here because the shared preferences only keep a weak reference to their listeners. */
  private final OnSharedPreferenceChangeListener dispatcher =
      new OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
          for (OnSharedPreferenceChangeListener listener : listeners) {
            listener.onSharedPreferenceChanged(prefs, key);
          }
        }
      };

  private ExperimentConfig(Context context) {
    this.context = context;
    preferences = context;
    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    // Registered once, when the instance is made; listeners added later only join the set.
    sharedPreferences.registerOnSharedPreferenceChangeListener(dispatcher);
  }

  /** The store of the application {@code context} belongs to. */
  public static synchronized ExperimentConfig getInstance(Context context) {
    // The application context is used, or the given one when it has none; the cached instance is
    // compared against it by identity.
    Context appContext = context.getApplicationContext();
    if (appContext == null) {
      appContext = context;
    }
    if (instance == null || instance.context != appContext) {
      instance = new ExperimentConfig(appContext);
    }
    return instance;
  }

  public static ExperimentConfig get(Context context) {
    return getInstance(context);
  }

  public static void initialize(Context context) {
    getInstance(context);
  }

  private String key(int resId) {
    // Looks the key name up as a string resource on every call.
    return context.getString(resId);
  }

  // Listeners, told of every changed key on the main thread.

  public void registerListener(OnSharedPreferenceChangeListener listener) {
    listeners.add(listener);
  }

  public void addListener(OnSharedPreferenceChangeListener listener) {
    registerListener(listener);
  }

  public void addPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
    registerListener(listener);
  }

  public void unregisterListener(OnSharedPreferenceChangeListener listener) {
    listeners.remove(listener);
  }

  public void removeListener(OnSharedPreferenceChangeListener listener) {
    unregisterListener(listener);
  }

  /** Whether the changed {@code key} a listener was told of is the key {@code resId} names. */
  public boolean isKeyChanged(String key, int resId) {
    // A null key never matches.
    return key != null && key.equals(key(resId));
  }

  public boolean keyEquals(String key, int resId) {
    return isKeyChanged(key, resId);
  }

  public boolean hasChanged(String key, int resId) {
    return isKeyChanged(key, resId);
  }

  public boolean keyMatches(String key, int resId) {
    return isKeyChanged(key, resId);
  }

  public boolean matchesKey(String key, int resId) {
    return isKeyChanged(key, resId);
  }

  public boolean matchesPreferenceKey(String key, int resId) {
    return isKeyChanged(key, resId);
  }

  public boolean isPreferenceKey(String key, int resId) {
    return isKeyChanged(key, resId);
  }

  // Reading.

  public boolean contains(String key) {
    return sharedPreferences.contains(key);
  }

  public boolean hasKey(String key) {
    return contains(key);
  }

  public boolean hasKey(int resId) {
    return contains(key(resId));
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    return sharedPreferences.getBoolean(key, defaultValue);
  }

  public boolean getBoolean(int resId, boolean defaultValue) {
    // A bool resource is a fixed flag whose value comes from resources, and the default is
    // ignored; any other resource id names a preference key.
    if ("bool".equals(context.getResources().getResourceTypeName(resId))) {
      return context.getResources().getBoolean(resId);
    }
    return getBoolean(key(resId), defaultValue);
  }

  public boolean getBoolean(int resId) {
    // A missing key reads false.
    return getBoolean(resId, false);
  }

  /** An int, also when it was stored as text, e.g. by a list preference. */
  public int getInt(String key, int defaultValue) {
    try {
      // getInt throws ClassCastException when the value is stored as another type, e.g. a string
      // written by a list preference.
      return sharedPreferences.getInt(key, defaultValue);
    } catch (ClassCastException e) {
      try {
        // The string "3" gives 3; text that is not a number, or a null string, gives the default.
        return Integer.parseInt(sharedPreferences.getString(key, null));
      } catch (NumberFormatException notNumber) {
        return defaultValue;
      }
    }
  }

  public int getInt(int resId, int defaultValue) {
    return getInt(key(resId), defaultValue);
  }

  public int getInt(int resId) {
    // A missing key reads 0.
    return getInt(resId, 0);
  }

  public int getIntPreference(String key, int defaultValue) {
    return getInt(key, defaultValue);
  }

  public long getLong(String key, long defaultValue) {
    return sharedPreferences.getLong(key, defaultValue);
  }

  public long getLong(int resId, long defaultValue) {
    return getLong(key(resId), defaultValue);
  }

  public float getFloat(String key, float defaultValue) {
    return sharedPreferences.getFloat(key, defaultValue);
  }

  public String getString(String key, String defaultValue) {
    return sharedPreferences.getString(key, defaultValue);
  }

  public String getString(String key) {
    // A missing key reads null.
    return getString(key, null);
  }

  public String getString(int resId, String defaultValue) {
    return getString(key(resId), defaultValue);
  }

  public String getString(int resId) {
    return getString(key(resId), null);
  }

  /** A copy of the string set stored under the key {@code resId} names. */
  public Set<String> getStringSet(int resId, Set<String> defaultValue) {
    Set<String> values = sharedPreferences.getStringSet(key(resId), null);
    // A missing key returns the default set itself, not a copy of it.
    return values == null ? defaultValue : new HashSet<String>(values);
  }

  // Writing.

  public SharedPreferences.Editor edit() {
    return sharedPreferences.edit();
  }

  /** Writes {@code editor}'s changes: at once if {@code commitNow}, else in the background. */
  public static void applyChanges(SharedPreferences.Editor editor, boolean commitNow) {
    if (commitNow) {
      // commit writes to disk before returning, while apply updates memory at once and writes to
      // disk later.
      editor.commit();
    } else {
      editor.apply();
    }
  }

  public static void save(SharedPreferences.Editor editor, boolean commitNow) {
    applyChanges(editor, commitNow);
  }

  public static void putString(SharedPreferences.Editor editor, String key, String value) {
    // Only puts the value on the caller's editor; nothing is stored until that editor is applied
    // or committed.
    editor.putString(key, value);
  }

  /**
   * Called before a key is written through {@link #edit}; values are read from the shared
   * preferences each time, so there is no cached value to drop.
   */
  public void markDirty(String key) {}

  public void invalidate(String key) {
    markDirty(key);
  }

  public void remove(String key) {
    // Applied in the background, like the other single-value setters that take no commitNow.
    edit().remove(key).apply();
  }

  public void putBoolean(String key, boolean value) {
    edit().putBoolean(key, value).apply();
  }

  public void putBoolean(int resId, boolean value) {
    putBoolean(key(resId), value);
  }

  public void putString(int resId, String value) {
    // Resolves the key and goes to the instance putString, which applies the change in the
    // background.
    putString(key(resId), value);
  }

  public void remove(int resId) {
    remove(key(resId));
  }

  public void setBoolean(String key, boolean value) {
    putBoolean(key, value);
  }

  public void setBoolean(int resId, boolean value, boolean commitNow) {
    // commitNow chooses commit over apply.
    applyChanges(edit().putBoolean(key(resId), value), commitNow);
  }

  public void putInt(String key, int value) {
    edit().putInt(key, value).apply();
  }

  public void putInt(int resId, int value, boolean commitNow) {
    applyChanges(edit().putInt(key(resId), value), commitNow);
  }

  public void setInt(int resId, int value, boolean commitNow) {
    putInt(resId, value, commitNow);
  }

  public void putLong(String key, long value) {
    edit().putLong(key, value).apply();
  }

  public void setLong(int resId, long value) {
    putLong(key(resId), value);
  }

  public void putString(String key, String value) {
    // Unlike the static putString, this builds and applies its own editor.
    edit().putString(key, value).apply();
  }

  /** Stores {@code value} under the key {@code resId} names; null removes the key. */
  public void setString(int resId, String value, boolean commitNow) {
    applyChanges(edit().putString(key(resId), value), commitNow);
  }

  public void setString(int resId, String value) {
    // Applied in the background.
    setString(resId, value, false);
  }

  public void setBoolean(int resId, boolean value) {
    setBoolean(resId, value, false);
  }

  public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
    // The listener joins this class's set; it is not registered with the shared preferences
    // directly.
    registerListener(listener);
  }

  public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) {
    unregisterListener(l);
  }

  public void setStringSet(int resId, Set<String> values) {
    // A null set removes the key.
    edit().putStringSet(key(resId), values).apply();
  }

  public void showStatus(int resId, String value, boolean commitNow) {
    // Stores the value exactly as setString does, under the key that resId names.
    setString(resId, value, commitNow);
  }
}
