/*
 * Forwards a view holder's shown and hidden events to the service's logging calls; the holder
 * itself is not read, so every holder reports to the same service.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.GoogleInputMethodService;
import com.google.android.apps.inputmethod.libs.framework.core.KeyboardViewHolder;

/** Tells the keyboard service when a keyboard view holder starts or stops showing a view. */
public final class KeyboardViewHolderCallbacks implements KeyboardViewHolder.Delegate {
  private final GoogleInputMethodService service;

  public KeyboardViewHolderCallbacks(GoogleInputMethodService service) {
    this.service = service;
  }

  @Override
  public void onKeyboardViewShown(KeyboardViewHolder holder) {
    service.logInputViewReady();
  }

  @Override
  public void onKeyboardViewHidden(KeyboardViewHolder holder) {
    service.logInputViewDismissed();
  }
}
