/*
 * Holds the service it acts on and hides that service's keyboard on any broadcast it receives;
 * which broadcasts arrive is set where it is registered.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.apps.inputmethod.libs.framework.core.GoogleInputMethodService;

/**
 * Hides the keyboard when the screen goes off or the device shuts down, so that the session ends
 * and what was typed is finished and saved.
 */
public final class ScreenStateReceiver extends BroadcastReceiver {
  private final GoogleInputMethodService service;

  public ScreenStateReceiver(GoogleInputMethodService service) {
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Skips hideKeyboard once the service has set isDestroyed, so a late broadcast does not act on
    // a destroyed service.
    if (!service.isDestroyed) {
      service.hideKeyboard();
    }
  }
}
