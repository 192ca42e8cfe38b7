/*
 * Handles a tap on one layout of the first run selection page. A tap toggles that layout's name in
 * the chosen set, updates its checkmark and saves a copy of the set to preferences. The set is
 * changed in place, and index picks both the name and the checkmark, so keyboardNames and
 * checkmarks must be parallel arrays.
 */
package unnamed;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.apps.inputmethod.hindi.widget.FirstRunKeyboardSelectionPage;

import java.util.HashSet;
import java.util.Set;

/**
 * A keyboard layout on the first run's selection page: a tap adds it to or removes it from the
 * chosen layouts and stores them; the last chosen one stays, as in the settings' keyboard list.
 */
public final class CandidateClickListener implements View.OnClickListener {
  private final FirstRunKeyboardSelectionPage page;
  private final ImageView[] checkmarks;
  private final int index;
  private final Set<String> keyboards;
  private final Resources resources;
  private final String[] keyboardNames;
  private final ExperimentConfig preferences;

  public CandidateClickListener(FirstRunKeyboardSelectionPage page, ImageView[] checkmarks,
      int index, Set<String> keyboards, Resources resources, String[] keyboardNames,
      ExperimentConfig preferences) {
    this.page = page;
    this.checkmarks = checkmarks;
    this.index = index;
    this.keyboards = keyboards;
    this.resources = resources;
    this.keyboardNames = keyboardNames;
    this.preferences = preferences;
  }

  @Override
  public void onClick(View view) {
    String name = keyboardNames[index];
    if (keyboards.contains(name)) {
      // Removing the only chosen layout is refused with a toast and nothing changes, so a tap
      // never leaves the set empty.
      if (keyboards.size() == 1) {
        Toast.makeText(page.getContext(),
            resources.getString(R.string.pref_keyboards_none_selected), Toast.LENGTH_SHORT).show();
        return;
      }
      keyboards.remove(name);
    } else {
      keyboards.add(name);
    }
    // The checkmark mirrors membership after the change, whichever branch ran.
    checkmarks[index].setSelected(keyboards.contains(name));
    // A copy is stored so that later changes to the live set don't reach the value handed to
    // preferences.
    preferences.setStringSet(R.xml.first_run_keyboards_key, new HashSet<String>(keyboards));
  }
}
