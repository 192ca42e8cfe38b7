package com.google.android.apps.inputmethod.libs.theme.core;

import unnamed.ThemeMetricsInfo;

/**
 * Interface for theme metrics.
 *
 */
public interface IThemeMetrics {

  /** Track usage of selecting a new theme. */
  void trackSelectTheme(ThemeMetricsInfo theme);

  /** Track launching of the theme selector. */
  void trackLaunchThemeSelector();

  /** Track launching of the theme builder. */
  void trackLaunchThemeBuilder();

  /** Track creating of a new theme. */
  void trackCreateTheme();

  /** Track setting the key border option. */
  void trackSetKeyBorder(boolean keyBorder);
}
