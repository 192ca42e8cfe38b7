/*
 * Reads the selected view's top only when run, so it must run after layout, when getTop holds the
 * laid-out position.
 */
package unnamed;

import android.view.View;
import android.widget.ScrollView;

import com.google.android.apps.inputmethod.hindi.widget.SelectSecondaryLanguageDialog;

/** Scrolls the dialog's list to the selected choice once it is laid out. */
public final class SelectionRunnable implements Runnable {
  private final SelectSecondaryLanguageDialog dialog;
  private final View selected;

  public SelectionRunnable(SelectSecondaryLanguageDialog dialog, View selected) {
    this.dialog = dialog;
    this.selected = selected;
  }

  @Override
  public void run() {
    // Content other than a ScrollView is left unscrolled; x stays 0 and y becomes the selected
    // view's top within its parent.
    if (dialog.contentView instanceof ScrollView) {
      ((ScrollView) dialog.contentView).smoothScrollTo(0, selected.getTop());
    }
  }
}
