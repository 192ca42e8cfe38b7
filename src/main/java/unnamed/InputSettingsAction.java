/*
 * Runnable that hides the keyboard, then opens the system input method settings from the service.
 */
package unnamed;

import android.content.Intent;
import android.provider.Settings;

import com.google.android.apps.inputmethod.libs.framework.core.GoogleInputMethodService;

/** The settings dialog's developer item: opens the system's input method settings. */
public final class InputSettingsAction implements Runnable {
  private final GoogleInputMethodService service;

  public InputSettingsAction(GoogleInputMethodService service) {
    this.service = service;
  }

  @Override
  public void run() {
    service.hideKeyboard();
    // NEW_TASK is needed because a service is not an activity and has no task of its own to start
    // the screen in.
    service.startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS)
        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
  }
}
