/*
 * Adapts the framework's tutorial activity to three abstract hooks that a subclass supplies. The
 * framework's initViews, getSubtype and getKeyboardId calls are forwarded to setupTutorialView,
 * getCurrentSubtype and getLanguageMask, and the keyboard mode is fixed to plain text.
 * launchTutorial passes its arguments unchanged to the framework's startTutorial.
 */
package unnamed;

import android.content.Context;
import android.text.InputType;
import android.view.inputmethod.InputMethodSubtype;

/**
 * The tutorial under the names its Hindi subclass uses: the paged tutorial of the framework,
 * showing the keyboard of the current subtype and language bits.
 */
public abstract class TutorialActivity
    extends com.google.android.apps.inputmethod.libs.framework.firstrun.TutorialActivity {

  /**
   * Starts {@code tutorialClass} on tutorial {@code tutorialResId} (an xml resource) for input
   * method {@code imeId}, clearing its task if {@code newTask}; false if it can't start.
   */
  public static boolean launchTutorial(Context context, Class<?> tutorialClass,
      int tutorialResId, String imeId, boolean newTask) {
    return startTutorial(context, tutorialClass, tutorialResId, imeId, newTask);
  }

  /** Sets up the tutorial's views, e.g. its icon. */
  protected abstract void setupTutorialView();

  /** The subtype the tutorial shows the keyboard of. */
  protected abstract InputMethodSubtype getCurrentSubtype();

  /** The language bits of the keyboard the tutorial shows. */
  protected abstract long getLanguageMask();

  @Override
  public void initViews() {
    // Does not call the superclass version, so the subclass's setup is the only view setup done
    // here.
    setupTutorialView();
  }

  /** The pages' practice fields take plain text. */
  @Override
  public int getKeyboardMode() {
    return InputType.TYPE_CLASS_TEXT;
  }

  @Override
  public InputMethodSubtype getSubtype() {
    return getCurrentSubtype();
  }

  @Override
  public long getKeyboardId() {
    return getLanguageMask();
  }
}
