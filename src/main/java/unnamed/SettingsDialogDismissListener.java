/*
 * Clears the service's settingsDialog field when a dialog it listens to is dismissed.
 */
package unnamed;

import android.content.DialogInterface;

import com.google.android.apps.inputmethod.libs.framework.core.GoogleInputMethodService;

/** Forgets the keyboard's settings dialog once it is dismissed. */
public final class SettingsDialogDismissListener implements DialogInterface.OnDismissListener {
  private final GoogleInputMethodService service;

  public SettingsDialogDismissListener(GoogleInputMethodService service) {
    this.service = service;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Identity check: if a newer dialog has already replaced this one, dismissing the old one
    // leaves the field untouched.
    if (service.settingsDialog == dialog) {
      service.settingsDialog = null;
    }
  }
}
