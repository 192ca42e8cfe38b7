/*
 * Gives the spell checker's settings screen the same item setup as the other settings screens by
 * handing it to its hosting context; when that context is not an IPreferenceHandler the screen is
 * left unchanged.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceScreen;

import com.google.android.apps.inputmethod.libs.framework.preference.IPreferenceHandler;

/** Adjusts the spell checker's settings screen as the app's other settings screens are. */
public final class SpellCheckerPreferences {
  private SpellCheckerPreferences() {}

  /** Hands {@code screen} to its activity when that adjusts screens (the settings activity). */
  public static void apply(PreferenceScreen screen) {
    Context context = screen.getContext();
    if (context instanceof IPreferenceHandler) {
      ((IPreferenceHandler) context).initializePreferenceItems(screen);
    }
  }
}
