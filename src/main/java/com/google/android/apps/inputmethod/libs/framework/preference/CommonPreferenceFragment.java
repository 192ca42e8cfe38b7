/*
 * Loads one preference XML resource into this fragment by name instead of by a fixed resource id,
 * so a single fragment class can serve many settings screens. The name is looked up as an "xml"
 * resource in the activity's package. The activity gets one chance to edit the screen once the
 * whole screen has loaded.
 */
package com.google.android.apps.inputmethod.libs.framework.preference;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * A settings fragment that shows the preference XML named by "PREFERENCE_FRAGMENT", taken from
 * its arguments (a settings header's extras) or else from its activity's intent, e.g.
 * "setting_about" for R.xml.setting_about. The activity, if an {@link IPreferenceHandler}, then
 * adjusts the loaded screen.
 */
public class CommonPreferenceFragment extends PreferenceFragment {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Lets a subclass change the activity's options menu, e.g. the about screen clears it.
    setHasOptionsMenu(true);
    Activity activity = getActivity();
    Bundle arguments = getArguments();
    // The arguments take priority over the intent; missing arguments or a missing key fall through
    // to the intent.
    String name = arguments != null ? arguments.getString("PREFERENCE_FRAGMENT") : null;
    if (name == null) {
      name = activity.getIntent().getStringExtra("PREFERENCE_FRAGMENT");
    }
    // The name is resolved at run time, so a file named "setting_about" is found as
    // R.xml.setting_about.
    addPreferencesFromResource(
        activity.getResources().getIdentifier(name, "xml", activity.getPackageName()));
    // Runs after loading, so the handler sees every preference in the file.
    if (activity instanceof IPreferenceHandler) {
      ((IPreferenceHandler) activity).initializePreferenceItems(getPreferenceScreen());
    }
  }
}
