/*
 * Routes each click on a TV settings action by whether the action's intent has extras. With
 * extras, the intent is never started and only its values are written to the default shared
 * preferences. Without extras, the intent itself is launched from the held activity.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.apps.inputmethod.libs.tv.preference.AbstractTVPreferenceActivity;
import com.google.android.pano.dialog.Action;

/**
 * Acts on a click on a TV settings action: an action whose intent carries extras stores them as
 * preferences (Boolean and String values under their keys); any other opens its intent, e.g. a
 * web page in the mini browser.
 */
public final class PreferenceActionListener implements ActionsFragment.ActionListener {
  private final AbstractTVPreferenceActivity activity;

  public PreferenceActionListener(AbstractTVPreferenceActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onActionClicked(Action action) {
    Intent intent = action.getIntent();
    // A null intent and an intent without extras both give null here, so a click on an action with
    // no intent does nothing at all.
    Bundle extras = intent == null ? null : intent.getExtras();
    if (extras == null) {
      if (intent != null) {
        activity.startActivity(intent);
      }
      return;
    }
    SharedPreferences.Editor editor =
        PreferenceManager.getDefaultSharedPreferences(activity).edit();
    // Values of any type other than Boolean or String are skipped without error; e.g. extras
    // {dark=true, lang="en", size=3} store only dark and lang.
    for (String key : extras.keySet()) {
      Object value = extras.get(key);
      if (value instanceof Boolean) {
        editor.putBoolean(key, (Boolean) value);
      } else if (value instanceof String) {
        editor.putString(key, (String) value);
      }
    }
    // apply() makes all the stored keys visible together and writes them to disk in the
    // background.
    editor.apply();
  }
}
