/*
 * Immutable description of one theme grid cell that ThemeAdapter turns into a view; only
 * requiresKeyBorder can change after construction.
 */
package unnamed;

import android.view.View;

/**
 * One cell of the theme grid: its layout, its theme (none for the cell that makes a new theme),
 * what a click on its edit control does, its name and whether it is dark.
 */
public final class ThemeItem {
  public final int layoutId;
  /**
   * Null marks the theme-builder cell, as ThemeAdapter.isThemeBuilderPosition tests.
   */
  public final ThemeSpec theme;
  public final View.OnClickListener clickListener;
  public final String displayName;
  public final boolean isDarkTheme;
  /** Whether the theme is drawn with key borders only (none of the app's themes is). */
  public boolean requiresKeyBorder;

  /**
   * requiresKeyBorder stays false unless set afterwards.
   */
  public ThemeItem(int layoutId, ThemeSpec theme, View.OnClickListener clickListener,
      String displayName, boolean isDarkTheme) {
    this.layoutId = layoutId;
    this.theme = theme;
    this.clickListener = clickListener;
    this.displayName = displayName;
    this.isDarkTheme = isDarkTheme;
  }
}
