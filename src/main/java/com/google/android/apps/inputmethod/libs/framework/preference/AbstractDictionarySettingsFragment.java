package com.google.android.apps.inputmethod.libs.framework.preference;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * A fragment which provides a UI for the user to adjust the synchronization
 * settings of the user dictionary, as well as the ability to import and export
 * the user dictionary from and to disk, as well as the ability to clear that
 * dictionary.
 *
 * <p>
 * Subclasses should override Settings API-specific methods.
 *
 */
public abstract class AbstractDictionarySettingsFragment
    extends PreferenceFragment implements AbstractDictionarySettings.ActivityOrFragment {

  /**
   * Created in onCreate and used by every later lifecycle callback.
   */
  private AbstractDictionarySettings mSettings;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    int preferencesResourceId = getPreferencesResourceId();

    addPreferencesFromResource(preferencesResourceId);
    mSettings = createSettings();
    // The application context is passed so settings do not hold the activity beyond its lifetime.
    mSettings.initialize(this, this.getActivity().getApplicationContext(), getPreferenceScreen());
    Activity activity = getActivity();
    if (activity instanceof IPreferenceHandler) {
      ((IPreferenceHandler) activity).initializePreferenceItems(getPreferenceScreen());
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    mSettings.refreshPreferences();
  }

  @Override
  public void onDestroy() {
    // Settings are released before super.onDestroy so listeners are removed while the fragment is
    // still valid.
    mSettings.release();
    super.onDestroy();
  }

  /**
   * Returns the resource id of the preferences shown by this {@link
   * AbstractDictionarySettingsFragment}.
   */
  protected abstract int getPreferencesResourceId();

  /**
   * Create the actual {@link AbstractDictionarySettings} implementation specific to this {@link
   * AbstractDictionarySettingsFragment}.
   */
  protected abstract AbstractDictionarySettings createSettings();

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every result goes to the settings, which ignore unknown request codes without calling super.
    mSettings.handleResult(requestCode, resultCode, data);
  }
}
