/*
 * Shows the dialog through Dialog.show with no further setup, in the window the dialog was built
 * for.
 */
package unnamed;

import android.app.Dialog;
import android.os.IBinder;

/** Shows dialogs. */
public final class DialogHelper {
  private DialogHelper() {}

  /** Shows {@code dialog}; activities' dialogs need no window token or attachment. */
  public static void showDialog(Dialog dialog, IBinder token, boolean attachToWindow) {
    dialog.show();
  }
}
