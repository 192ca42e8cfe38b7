/*
 * Shows the Hinglish spell-checker settings. Once the host activity exists, it loads
 * hinglish_spell_checker_settings_fragment, and every load through addPreferencesFromResource is
 * followed by SpellCheckerPreferences adjusting the resulting screen.
 */
package com.google.android.apps.inputmethod.hindi.spellchecker;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.google.android.apps.inputmethod.libs.delight4.R;

import unnamed.SpellCheckerPreferences;

public class HinglishSpellCheckerSettingsFragment extends PreferenceFragment {
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    addPreferencesFromResource(R.xml.hinglish_spell_checker_settings_fragment);
  }

  @Override
  public void addPreferencesFromResource(int preferencesResId) {
    super.addPreferencesFromResource(preferencesResId);

    // Adjusts the loaded preference screen.
    SpellCheckerPreferences.apply(getPreferenceScreen());
  }
}
