/*
 * Reuses the first theme's click handling with the roles of the two theme views swapped.
 */
package unnamed;

import android.widget.ImageView;

import com.google.android.apps.inputmethod.libs.framework.firstrun.FirstRunThemePage;

/** The first run's second theme: stores its name as the chosen theme and marks it selected. */
public final class SecondThemeClickListener extends FirstThemeClickListener {

  public SecondThemeClickListener(FirstRunThemePage page, ImageView firstTheme,
      ImageView secondTheme, ExperimentConfig preferences) {
    // Passes secondTheme before firstTheme, the reverse of this constructor's order, together with
    // this theme's own resource.
    super(page, secondTheme, firstTheme, preferences, R.xml.first_run_second_theme);
  }
}
