/*
 * Adapts a dialog button callback to OkAction and ignores both the dialog and which button was
 * pressed.
 */
package unnamed;

import android.content.DialogInterface;

/** Runs the OkAction when its dialog button is pressed. */
public class OkListener implements DialogInterface.OnClickListener {
  private final OkAction action;

  public OkListener(OkAction action) {
    this.action = action;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    action.run();
  }
}
