/*
 * Broadcast event that becomes an Intent carrying a reason code and tells its receivers to read
 * the themes again.
 */
package unnamed;

import android.content.Intent;

/** The themes have changed (e.g. one was made, edited or deleted): read them again. */
public final class ThemeReloadEvent implements BroadcastEvent {
  public static final String ACTION = "com.google.android.apps.inputmethod.THEME_RELOAD";
  public final int reason;

  public ThemeReloadEvent(int reason) {
    this.reason = reason;
  }

  @Override
  public Intent toIntent() {
    // Receivers find the code under the "reason" extra.
    return new Intent(ACTION).putExtra("reason", reason);
  }
}
