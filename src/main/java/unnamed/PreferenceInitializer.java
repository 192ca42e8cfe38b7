/*
 * Binds a multi-select list preference to this listener and at once runs the listener with the
 * list's stored values, so the summary is right before the first change. After that, each change
 * rebuilds the summary from the new value set before the preference stores it.
 */
package unnamed;

import android.content.Context;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import java.util.Set;

/**
 * Prepares a settings screen's multi-select list (e.g. the keyboards to offer) so that its
 * summary names the entries chosen, in list order, and follows each change.
 */
public final class PreferenceInitializer implements Preference.OnPreferenceChangeListener {
  private final Context context;

  public PreferenceInitializer(Context context) {
    this.context = context;
  }

  /** Prepares the preference of {@code screen} keyed by string {@code keyResId}, if shown. */
  public void initializePreferenceItems(PreferenceScreen screen, int keyResId) {
    // A key the screen does not show, or one that is not a multi-select list, gives nothing to
    // prepare and is skipped.
    Preference preference = screen.findPreference(context.getString(keyResId));
    if (preference instanceof MultiSelectListPreference) {
      MultiSelectListPreference list = (MultiSelectListPreference) preference;
      list.setOnPreferenceChangeListener(this);
      // The listener only fires on later changes, so it is run by hand once here.
      onPreferenceChange(list, list.getValues());
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    MultiSelectListPreference list = (MultiSelectListPreference) preference;
    Set<String> values = (Set<String>) newValue;
    StringBuilder summary = new StringBuilder();
    CharSequence[] entryValues = list.getEntryValues();
    // Walks entryValues in list order and takes the label at the same index of getEntries(), so
    // the two arrays must be parallel; e.g. values {"c","a"} with entryValues [a,b,c] and entries
    // [A,B,C] gives "A, C", and an empty set gives an empty summary.
    for (int i = 0; i < entryValues.length; i++) {
      if (values.contains(entryValues[i].toString())) {
        // The separator goes before every chosen entry except the first.
        summary.append(summary.length() == 0 ? "" : ", ").append(list.getEntries()[i]);
      }
    }
    list.setSummary(summary);
    // True lets the preference store the new value.
    return true;
  }
}
