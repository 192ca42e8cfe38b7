/*
 * A multi-select list preference that reads an alert_message attribute from XML. Each time its
 * dialog opens, it replaces the list's item-click listener with a ListItemClickListener that holds
 * the preference, the original listener, the dialog and its OK button.
 */
package com.google.android.apps.inputmethod.hindi.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.MultiSelectListPreference;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Button;

import unnamed.AttributeReader;
import unnamed.DebugFlags;
import unnamed.ListItemClickListener;

public class MultiSelectListWithCheckPreference extends MultiSelectListPreference {
  public String alertMessage;

  public MultiSelectListWithCheckPreference(Context context, AttributeSet attrs)  {
    super(context, attrs);

    alertMessage = AttributeReader.readString(
        context, attrs, null, "alert_message");
  }

  @Override
  protected void showDialog(Bundle state) {
    // This must run first, because the dialog, its list view and its listener exist only after
    // super.showDialog.
    super.showDialog(state);

    // Wraps the item click listener returned by
    // AlertDialog.getListView().getOnItemClickListener()
    if (!(getDialog() instanceof AlertDialog)) {
      if (DebugFlags.debugEnabled) {
        // Wrapping the listener relies on the dialog being an AlertDialog.
        throw new RuntimeException("ERROR: MultiSelectListPreference's dialog is not AlertDialog!");
      }
    } else {
      final AlertDialog dialog = (AlertDialog) getDialog();
      AdapterView.OnItemClickListener onItemClickListener =
          dialog.getListView().getOnItemClickListener();
      final Button okBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

      dialog.getListView().setOnItemClickListener(new ListItemClickListener(
          MultiSelectListWithCheckPreference.this,
          onItemClickListener, dialog, okBtn));
    }
  }
}
