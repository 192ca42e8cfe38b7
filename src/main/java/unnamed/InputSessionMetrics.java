/*
 * Holds the privacy flag of the current session and a counter of keyboard views shown, raised only
 * outside private sessions.
 */
package unnamed;

import android.content.Context;
import android.view.View;

/**
 * Usage figures of the input session for the app's metrics, which nothing collects (see
 * {@link MetricsFactory}); sessions in private editors are not counted.
 */
public final class InputSessionMetrics {
  /** Whether sessions are measured. */
  public boolean enabled = true;
  public boolean privateSession;
  public int keyboardViewsShown;

  public InputSessionMetrics(Context context) {}

  /** Starts a session, private or not, or ends it ({@code false}). */
  public void setInputActive(boolean privateInput) {
    privateSession = privateInput;
  }

  public void onKeyboardViewChanged(View view) {
    if (!privateSession && view != null) {
      // The counter only grows; nothing here resets it between sessions.
      keyboardViewsShown++;
    }
  }
}
