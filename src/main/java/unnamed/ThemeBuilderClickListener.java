/*
 * Turns a click into the selector listener's launchThemeBuilder call; the listener is fixed at
 * construction and is called without a null check.
 */
package unnamed;

import android.view.View;

import com.google.android.apps.inputmethod.libs.theme.preference.ThemeSelector;

/** The theme screen's "make a theme" button. */
public final class ThemeBuilderClickListener implements View.OnClickListener {
  private final ThemeSelector.EventListener listener;

  public ThemeBuilderClickListener(ThemeSelector.EventListener listener) {
    this.listener = listener;
  }

  @Override
  public void onClick(View view) {
    listener.launchThemeBuilder();
  }
}
