/*
 * Adapts a preference fragment to AbstractDictionarySettings, which does the dictionary work
 * through the ActivityOrFragment callbacks. onCreate asks the subclass for the settings object and
 * initializes it with this fragment, the application context and the preference screen. Later
 * resume, destroy and activity-result calls are forwarded to that object. Dialogs are shown as
 * DictionaryDialogFragment instances that point back at this fragment and ask its settings to
 * build the dialog for an id.
 */
package com.google.android.apps.inputmethod.libs.dataservice.preference;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.apps.inputmethod.libs.framework.preference.CommonPreferenceFragment;

/**
 * The abstract preference fragment for dictionary.
 *
 * Concrete subclasses must implement {@link createSettings}
 */
public abstract class AbstractDictionarySettingsFragment extends CommonPreferenceFragment
                                                         implements AbstractDictionarySettings.ActivityOrFragment {
  public AbstractDictionarySettings settings;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // settings is null until this runs, so onResume, onDestroy, onActivityResult and dialog
    // creation all depend on onCreate having completed.
    settings = createSettings();
    settings.initialize(this, getActivity().getApplicationContext(), getPreferenceScreen());
  }

  @Override
  public void onResume() {
    super.onResume();
    settings.onResume();
  }

  @Override
  public void onDestroy() {
    settings.onDestroy();
      super.onDestroy();
  }

  @Override
  public void showDialogWrapper(int id) {
    final Bundle args = new Bundle();
    args.putInt("id", id);

    final DialogFragment f = new DictionaryDialogFragment();
    f.setArguments(args);
    // The target-fragment link is how the dialog fragment finds these settings again. The tag
    // includes the id, so different dialogs get distinct tags.
    f.setTargetFragment(this, 0);
    f.show(getFragmentManager(), "DIALOG_" + id);
  }

  @Override
  public Activity getActivityWrapper() {
    return getActivity();
  }

  @Override
  public void startActivityForResultWrapper(Intent intent, int requestCode) {
    startActivityForResult(intent, requestCode);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    settings.handleActivityResult(requestCode, resultCode, data);
  }

  /**
   * Called by {@link onCreate} to create dictionary settings.
   */
  public abstract AbstractDictionarySettings createSettings();

  /**
   * The internal class for dictionary dialog fragment.
   */
  public static final class DictionaryDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      final AbstractDictionarySettingsFragment f =
          (AbstractDictionarySettingsFragment) getTargetFragment();
      return f.settings.createDialog(getArguments().getInt("id"));
    }
  }

}
