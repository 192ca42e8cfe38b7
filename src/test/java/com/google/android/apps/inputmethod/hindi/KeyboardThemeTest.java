/*
 * Checks that the service draws its keyboard in the colours of the stored theme, and that a theme
 * changed while the service runs shows up at the next input.
 */
package com.google.android.apps.inputmethod.hindi;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ExperimentConfig;
import unnamed.ThemePackage;
import unnamed.ThemeSpec;
import unnamed.ThemeUtils;

/** The keyboard the service shows takes the colours of the theme chosen in the theme screen. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardThemeTest {

  /**
   * Loads the named theme and compares its background, key and label colours, with 0 as the
   * fallback, against the drawn views.
   */
  private static void assertThemeShown(ImeDriver.Session session, String themeName) {
    ThemePackage theme = ThemeUtils.loadTheme(session.service, new ThemeSpec(themeName));
    // The first child of the keyboard body is the keyboard view whose background carries the theme
    // colour.
    View keyboard = session.body().getChildAt(0);
    assertEquals(theme.getColor("background", 0),
        ((ColorDrawable) keyboard.getBackground()).getColor());
    View key = keyboard.findViewById(R.id.key_pos_0_0);
    GradientDrawable face = (GradientDrawable)
        key.findViewById(R.id.keyboard_key_image).getBackground().getCurrent();
    assertEquals(theme.getColor("key", 0), face.getColor().getDefaultColor());
    assertEquals(theme.getColor("label", 0),
        ((TextView) key.findViewById(R.id.key_label)).getCurrentTextColor());
  }

  @Test
  public void keyboardShowsTheStoredTheme() {
    ExperimentConfig prefs = ExperimentConfig.getInstance(RuntimeEnvironment.getApplication());
    prefs.putString(R.string.pref_key_theme_name, "dark");
    ImeDriver.Session session = new ImeDriver.Session("text", "hi");
    assertThemeShown(session, "dark");
    // Another theme chosen while the service runs shows at the next input.
    prefs.putString(R.string.pref_key_theme_name, "light");
    // Starting input again with a new EditorInfo stands for the next editor gaining focus, so the
    // stored theme is read again.
    EditorInfo editorInfo = new EditorInfo();
    session.service.onStartInput(editorInfo, false);
    session.service.onStartInputView(editorInfo, false);
    session.settle();
    assertThemeShown(session, "light");
  }
}
