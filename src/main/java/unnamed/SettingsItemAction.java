/*
 * Runnable for the settings dialog's actions list; running it calls the service's
 * showInputMethodPicker.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.GoogleInputMethodService;

/** The settings dialog's first item: lets the user choose another input method. */
public final class SettingsItemAction implements Runnable {
  private final GoogleInputMethodService service;

  public SettingsItemAction(GoogleInputMethodService service) {
    this.service = service;
  }

  @Override
  public void run() {
    service.showInputMethodPicker();
  }
}
