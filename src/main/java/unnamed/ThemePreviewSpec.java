/*
 * Bundles the inputs of one preview: the theme package, read once at construction, and whether key
 * borders are drawn.
 */
package unnamed;

import android.content.Context;

/** What a preview shows: a theme, with key borders if the user chose them or {@code keyBorder}. */
public final class ThemePreviewSpec {
  public final ThemePackage themePackage;
  public final boolean keyBorder;

  public ThemePreviewSpec(Context context, ThemeSpec theme, boolean keyBorder) {
    // Null when the theme's file is missing or unreadable, because loadTheme returns null in those
    // cases.
    themePackage = ThemeUtils.loadTheme(context, theme);
    this.keyBorder = keyBorder || BitmapUtils.isKeyBorderEnabled(context);
  }
}
