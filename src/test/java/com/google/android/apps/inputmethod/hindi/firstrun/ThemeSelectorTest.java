/*
 * Exercises the theme selector grid and the builder it launches for a result: listing the built-in
 * themes, choosing one, and making, editing and deleting a user theme. openBuilder and
 * finishBuilder must be called in that order, because the static started field carries the
 * builder's launch intent from one to the other. finishBuilder then feeds the builder's result
 * back to the selector as the system would. Each step is checked both in the adapter's contents
 * and in the stored theme-name preference.
 */
package com.google.android.apps.inputmethod.hindi.firstrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.google.android.apps.inputmethod.hindi.R;
import com.google.android.apps.inputmethod.libs.theme.builder.ThemeBuilderActivity;
import com.google.android.apps.inputmethod.libs.theme.preference.ThemeSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.ExperimentConfig;
import unnamed.ThemeAdapter;
import unnamed.ThemeUtils;

/** The theme screen lists, stores, makes and deletes themes. */
@RunWith(RobolectricTestRunner.class)
public class ThemeSelectorTest {
  /**
   * Set by openBuilder and read by finishBuilder, so only one builder is open at a time.
   */
  private static ShadowActivity.IntentForResult started;

  /** Opens the builder as the selector started it. */
  private static ThemeBuilderActivity openBuilder(ThemeSelectorActivity selector) {
    // Returns null if the selector started nothing for a result, and the next line then throws.
    started = shadowOf(selector).getNextStartedActivityForResult();
    assertEquals(ThemeBuilderActivity.class.getName(),
        started.intent.getComponent().getClassName());
    return Robolectric.buildActivity(ThemeBuilderActivity.class, started.intent).setup().get();
  }

  /** Touches the builder's {@code buttonId} and hands its result back. */
  private static void finishBuilder(
      ThemeSelectorActivity selector, ThemeBuilderActivity builder, int buttonId) {
    builder.findViewById(buttonId).performClick();
    // The builder must set RESULT_OK itself on Save or Delete, or its result never reaches the
    // selector.
    assertEquals(Activity.RESULT_OK, shadowOf(builder).getResultCode());
    // receiveResult matches this intent against the one the selector started, to recover the
    // request code.
    shadowOf(selector).receiveResult(
        started.intent, Activity.RESULT_OK, shadowOf(builder).getResultIntent());
  }

  @Test
  public void builtInThemesAreListedAndAMadeThemeAppearsAndIsDeleted() {
    ThemeSelectorActivity selector =
        Robolectric.buildActivity(ThemeSelectorActivity.class).setup().get();
    GridView grid = selector.findViewById(R.id.gallery);
    ThemeAdapter adapter = (ThemeAdapter) grid.getAdapter();
    // The cell that makes a theme, then the two built-in themes.
    assertEquals(3, adapter.getCount());
    assertEquals("Light", adapter.getThemeName(1));
    assertEquals("Dark", adapter.getThemeName(2));

    // Position 2 is the Dark cell; the stored value is the lower-case key, not the shown name.
    grid.performItemClick(null, 2, 2);
    ExperimentConfig prefs = ExperimentConfig.getInstance(selector);
    assertEquals("dark", prefs.getString(R.string.pref_key_theme_name));

    // The select button opens the builder for a new theme, which is why no cell is clicked first.
    selector.findViewById(R.id.select).performClick();
    ThemeBuilderActivity builder = openBuilder(selector);
    ((EditText) builder.findViewById(R.id.theme_builder_name)).setText("Mine");
    ((CheckBox) builder.findViewById(R.id.theme_builder_dark)).setChecked(true);
    finishBuilder(selector, builder, R.id.theme_builder_save);
    // The made theme shows at position 1, right after the make cell, so Light and Dark move to 2
    // and 3.
    assertEquals(4, adapter.getCount());
    assertEquals("Mine", adapter.getThemeName(1));
    assertTrue(ThemeUtils.isUserThemeName(prefs.getString(R.string.pref_key_theme_name)));
    // Saving a new theme also makes it the chosen one, stored under its generated name.
    assertEquals(adapter.getTheme(1).name, prefs.getString(R.string.pref_key_theme_name));

    // Edit shows the theme's name and choice; Save keeps the edit, still chosen.
    adapter.items.get(1).clickListener.onClick(null);
    // Cell 1's click listener opened the builder to edit the user theme; this picks up that
    // launch.
    builder = openBuilder(selector);
    EditText name = builder.findViewById(R.id.theme_builder_name);
    CheckBox dark = builder.findViewById(R.id.theme_builder_dark);
    assertEquals("Mine", name.getText().toString());
    assertTrue(dark.isChecked());
    name.setText("Ours");
    dark.setChecked(false);
    finishBuilder(selector, builder, R.id.theme_builder_save);
    // Editing works in place: the count stays at four and the stored name still points at entry 1.
    assertEquals(4, adapter.getCount());
    assertEquals("Ours", adapter.getThemeName(1));
    assertEquals(adapter.getTheme(1).name, prefs.getString(R.string.pref_key_theme_name));
    // The dark flag is read back from the saved theme, so the unticked box reached storage.
    assertFalse(ThemeUtils.loadTheme(selector, adapter.getTheme(1)).getMetadata().isDark);

    adapter.items.get(1).clickListener.onClick(null);
    finishBuilder(selector, openBuilder(selector), R.id.theme_builder_delete);
    assertEquals(3, adapter.getCount());
    // Delete removes the theme's file as well as its cell.
    assertEquals(0, ThemeUtils.getUserThemeFiles(selector).length);
    // The deleted theme was the chosen one: the default theme is back.
    assertNull(prefs.getString(R.string.pref_key_theme_name));
    // Position 1 is Light again, the first built-in after the make cell.
    assertEquals(1, grid.getCheckedItemPosition());
  }
}
