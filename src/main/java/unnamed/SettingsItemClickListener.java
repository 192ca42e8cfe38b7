/*
 * Maps a dialog item click to a Runnable by its position.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.List;

/** Runs the action of the settings dialog item the user picked; actions match items by index. */
public final class SettingsItemClickListener implements DialogInterface.OnClickListener {
  private final List<Runnable> actions;

  public SettingsItemClickListener(List<Runnable> actions) {
    this.actions = actions;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // which is the item's index, so the list needs one action per item in the same order; an index
    // with no action throws IndexOutOfBoundsException.
    actions.get(which).run();
  }
}
