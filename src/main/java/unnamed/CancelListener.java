/*
 * Adapts a CancelAction to a dialog click callback: whichever button is reported, run is called
 * and the dialog argument is ignored.
 */
package unnamed;

import android.content.DialogInterface;

/** Runs the CancelAction when its dialog button is pressed. */
public class CancelListener implements DialogInterface.OnClickListener {
  private final CancelAction action;

  public CancelListener(CancelAction action) {
    this.action = action;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    action.run();
  }
}
