/*
 * Holds the input method service it was built with and, each time it is run, asks that service to
 * open the preference activity.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.GoogleInputMethodService;

/** The settings dialog's item that opens the app's settings screen. */
public final class LanguageSettingsAction implements Runnable {
  private final GoogleInputMethodService service;

  public LanguageSettingsAction(GoogleInputMethodService service) {
    this.service = service;
  }

  @Override
  public void run() {
    service.launchPreferenceActivity();
  }
}
