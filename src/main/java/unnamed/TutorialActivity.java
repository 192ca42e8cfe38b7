package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodSubtype;

/**
 * The tutorial screen as far as the settings start it and its Hindi subclass names it; the
 * tutorial's pages come with the tutorial issue.
 */
public abstract class TutorialActivity extends Activity {

  /**
   * Starts {@code tutorialClass} on tutorial {@code tutorialResId} (an xml resource) for input
   * method {@code imeId}, in a new task, clearing it if {@code newTask}; false if it can't start.
   */
  public static boolean launchTutorial(Context context, Class<?> tutorialClass,
      int tutorialResId, String imeId, boolean newTask) {
    Intent intent = new Intent(context, tutorialClass)
        .putExtra("tutorial_id", tutorialResId)
        .putExtra("ime_id", imeId)
        .setFlags(newTask
            ? Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
            : Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      context.startActivity(intent);
      return true;
    } catch (RuntimeException e) {
      Logger.error("Failed to start the tutorial.", e);
      return false;
    }
  }

  /** Sets up the tutorial's views, e.g. its icon. */
  protected abstract void setupTutorialView();

  /** The subtype the tutorial shows the keyboard of. */
  protected abstract InputMethodSubtype getCurrentSubtype();

  /** The language bits of the keyboard the tutorial shows. */
  protected abstract long getLanguageMask();
}
