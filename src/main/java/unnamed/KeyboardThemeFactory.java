package unnamed;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.framework.keyboard.IKeyboardTheme;

/**
 * Makes the keyboard theme. The app has one look, which the service's own theme gives; the
 * one-handed keyboards differ only in size, so the theme keeps what it builds apart by mode.
 */
public final class KeyboardThemeFactory {

  private KeyboardThemeFactory() {}

  public static IKeyboardTheme create(Context context, final boolean oneHanded) {
    return new IKeyboardTheme() {
      @Override
      public String getResourceCacheKey() {
        return oneHanded ? "one_handed" : "default";
      }

      @Override
      public void applyToContext(Context context) {
        // The service's theme already holds the keyboard's look.
      }
    };
  }
}
