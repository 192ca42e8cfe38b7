/*
 * Helpers for a radio-button dialog that picks a secondary language. Buttons whose tag the
 * LanguageFilter rejects are disabled and relabelled. A given language tag is checked and followed
 * by a posted SelectionRunnable. The dialog can also be shown attached to another window's token.
 * Each radio button is expected to carry its language tag as a String tag.
 */
package com.google.android.apps.inputmethod.hindi.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import unnamed.LanguageFilter;
import unnamed.SelectionRunnable;

public final class SelectSecondaryLanguageDialog {

  // UI.
  public View anchorView;

  private LanguageFilter languageFilter = new LanguageFilter();
  public AlertDialog dialog;
  public View contentView;

  public interface OnLanguageSelectedListener {
    void onLanguageSelected(String languageTag);
  }

  // Shows the dialog attached to the given window token, without taking focus.
  public static void showDialogWithToken(AlertDialog dialog, IBinder token) {
    Window dialogWindow = dialog.getWindow();
    WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
    attributes.token = token;
    attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
    dialogWindow.setAttributes(attributes);
    dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    dialog.show();
  }

  public final void dismiss() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  public final void trimRadioLabels(Context context, RadioGroup radioGroup) {
    for (int i = 0; i < radioGroup.getChildCount(); i++) {
      View child = radioGroup.getChildAt(i);
      // A rejected button is disabled, and its label is cut at the first space before the
      // unavailable text is added in parentheses; e.g. "Marathi abc" becomes "Marathi" plus that
      // suffix. A label with no space, or one that starts with a space, is kept whole.
      if ((child instanceof RadioButton) && !languageFilter.accepts((String) child.getTag())) {
        child.setEnabled(false);
        RadioButton childButton = (RadioButton) child;
        String labelText = childButton.getText().toString();
        int labelEndIndex = labelText.indexOf(' ');
        if (labelEndIndex > 0) {
          labelText = labelText.substring(0, labelEndIndex);
        }
        childButton.setText(String.format("%s (%s)", labelText,
            context.getString(R.string.secondary_language_unavailable)));
      }
    }

  }

  public final void selectLanguage(RadioGroup radioGroup, String languageTag) {
    if (TextUtils.isEmpty(languageTag)) {
      return;
    }

    for (int i = 0; i < radioGroup.getChildCount(); i++) {
      View child = radioGroup.getChildAt(i);
      // Only the first button with a matching tag is handled. A disabled match is not checked, but
      // the SelectionRunnable is still posted for it.
      if ((child instanceof RadioButton) && languageTag.equals(child.getTag())) {
        if (child.isEnabled()) {
          radioGroup.check(child.getId());
        }

        child.post(new SelectionRunnable(this, child));
        return;
      }
    }
  }

}
