/*
 * Holds the preference, the original listener, the dialog and its OK button; every click goes
 * through the original listener before the check state of the whole list is read.
 */
package unnamed;

import android.app.AlertDialog;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.apps.inputmethod.hindi.widget.MultiSelectListWithCheckPreference;

/**
 * Wraps the item click listener of a multi-select list dialog: after the item is toggled, the OK
 * button is enabled only while at least one item is checked, and the preference's alert message
 * is shown when the last one is unchecked.
 */
public final class ListItemClickListener implements AdapterView.OnItemClickListener {
  private final MultiSelectListWithCheckPreference preference;
  private final AdapterView.OnItemClickListener listener;
  private final AlertDialog dialog;
  private final Button okButton;

  public ListItemClickListener(MultiSelectListWithCheckPreference preference,
      AdapterView.OnItemClickListener listener, AlertDialog dialog, Button okButton) {
    this.preference = preference;
    this.listener = listener;
    this.dialog = dialog;
    this.okButton = okButton;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (listener != null) {
      listener.onItemClick(parent, view, position, id);
    }
    // The list toggles the clicked item before calling its click listener, so this array already
    // holds the new state; it is null when the list has no choice mode, and then anyChecked stays
    // false.
    SparseBooleanArray checked = dialog.getListView().getCheckedItemPositions();
    boolean anyChecked = false;
    // The values must be read, not just the size: checking item 2 and then unchecking it leaves
    // the entry 2=false, so the size is 1 yet nothing is checked.
    for (int i = 0; checked != null && i < checked.size(); i++) {
      anyChecked |= checked.valueAt(i);
    }
    okButton.setEnabled(anyChecked);
    if (!anyChecked && preference.alertMessage != null) {
      Toast.makeText(dialog.getContext(), preference.alertMessage, Toast.LENGTH_SHORT).show();
    }
  }
}
