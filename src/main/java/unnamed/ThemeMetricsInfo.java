/*
 * Summarizes a theme for metrics by its name and whether ThemeUtils treats that name as a user
 * theme; toString adds " (user)" for those.
 */
package unnamed;

import android.content.Context;

/** A theme as the metrics record it: its name and whether the user made it. */
public final class ThemeMetricsInfo {
  public final String themeName;
  public final boolean userTheme;

  private ThemeMetricsInfo(String themeName, boolean userTheme) {
    this.themeName = themeName;
    this.userTheme = userTheme;
  }

  public static ThemeMetricsInfo create(Context context, ThemeSpec theme) {
    // Only the theme's name is read; the context plays no part in the result.
    return new ThemeMetricsInfo(theme.name, ThemeUtils.isUserThemeName(theme.name));
  }

  @Override
  public String toString() {
    return themeName + (userTheme ? " (user)" : "");
  }
}
