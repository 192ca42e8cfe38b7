/*
 * Handles a click on one theme of a two-theme picker. It saves the theme's name, read from the
 * page's resources, under the theme preference key and moves the selected state from the other
 * image to this one. The public constructor wires up the first theme. The package-private one lets
 * the same code serve the other theme, given its name resource.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.google.android.apps.inputmethod.libs.framework.firstrun.FirstRunThemePage;

/** The first run's first theme: stores its name as the chosen theme and marks it selected. */
public class FirstThemeClickListener implements View.OnClickListener {
  private final FirstRunThemePage page;
  private final ImageView chosen;
  private final ImageView other;
  private final ExperimentConfig preferences;
  private final int themeNameResId;

  public FirstThemeClickListener(FirstRunThemePage page, ImageView firstTheme,
      ImageView secondTheme, ExperimentConfig preferences) {
    // firstTheme becomes the chosen image and secondTheme the other one.
    this(page, firstTheme, secondTheme, preferences, R.xml.first_run_first_theme);
  }

  FirstThemeClickListener(FirstRunThemePage page, ImageView chosen, ImageView other,
      ExperimentConfig preferences, int themeNameResId) {
    this.page = page;
    this.chosen = chosen;
    this.other = other;
    this.preferences = preferences;
    this.themeNameResId = themeNameResId;
  }

  @Override
  public void onClick(View view) {
    preferences.setString(R.xml.first_run_theme_key,
        page.getResources().getString(themeNameResId), false);
    // Both images are set on each click, so exactly one shows as selected afterwards.
    chosen.setSelected(true);
    other.setSelected(false);
  }
}
