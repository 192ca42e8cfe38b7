/*
 * Builds a keyboard theme object that chooses one of two styles once, at creation, from whether
 * the user's theme package is dark.
 */
package unnamed;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.framework.keyboard.IKeyboardTheme;

/**
 * Makes the keyboard theme from the theme the user chose ({@link ThemeSpec#current}): a dark theme
 * file lays the dark keyboard style over the context's theme, any other the light one. The
 * one-handed keyboards differ only in size, so the theme keeps what it builds apart by mode and
 * by theme.
 */
public final class KeyboardThemeFactory {

  private KeyboardThemeFactory() {}

  public static IKeyboardTheme create(Context context, final boolean oneHanded) {
    final ThemeSpec spec = ThemeSpec.current(context);
    ThemePackage theme = ThemeUtils.loadTheme(context, spec);
    // A theme that fails to load counts as light.
    final int style = theme != null && theme.getMetadata().isDark
        ? R.style.KeyboardThemeDark : R.style.KeyboardThemeLight;
    return new IKeyboardTheme() {
      @Override
      public String getResourceCacheKey() {
        // The key joins the mode and the theme name, e.g. one_handed: followed by the name, so
        // cached resources are kept apart by mode and by theme.
        return (oneHanded ? "one_handed:" : "default:") + spec.name;
      }

      @Override
      public void applyToContext(Context context) {
        context.getTheme().applyStyle(style, true);
      }
    };
  }
}
