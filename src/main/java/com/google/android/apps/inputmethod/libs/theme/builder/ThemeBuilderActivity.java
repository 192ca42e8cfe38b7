/*
 * Builds a user theme file of name, dark flag and a fixed colour set chosen by that flag. onCreate
 * reads the edited file name, if any, from the intent, shows Delete only then, and fills the
 * fields from the loaded theme. onSave always writes a new timestamp-named file and, once the
 * write succeeds, deletes the edited one. onDelete only deletes. Both report the file names
 * through the result intent and finish.
 */
package com.google.android.apps.inputmethod.libs.theme.builder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import com.google.android.apps.inputmethod.libs.theme.preference.R;

import unnamed.Logger;
import unnamed.ThemeMetadata;
import unnamed.ThemePackage;
import unnamed.ThemeUtils;

/**
 * Makes a user theme: a name and light or dark, saved as a theme file in the user's theme folder;
 * returns its file name ("intent_extra_key_new_theme_file_name"). Opened on a user theme
 * ({@link #EXTRA_THEME_FILE_NAME}) it shows that theme's name and choice, and Save replaces it;
 * Delete deletes it: the result then names the deleted file
 * ("intent_extra_key_deleted_theme_file_name") and no new one.
 */
public class ThemeBuilderActivity extends Activity {
  public static final String EXTRA_THEME_FILE_NAME = "theme_file_name";

  /**
   * Null when a new theme is being made; otherwise the user theme file that Save replaces and
   * Delete removes.
   */
  private String editedFileName;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.theme_builder_activity);
    editedFileName = getIntent().getStringExtra(EXTRA_THEME_FILE_NAME);
    // Delete is visible only when a file name came in, so onDelete always has a name to use.
    findViewById(R.id.theme_builder_delete)
        .setVisibility(editedFileName == null ? View.GONE : View.VISIBLE);
    ThemePackage edited = editedFileName == null ? null
        : ThemeUtils.loadTheme(this, ThemeUtils.fromUserThemeFileName(editedFileName));
    // If the theme fails to load, the fields keep their layout defaults, but Delete stays visible
    // because the name is set.
    if (edited != null) {
      ThemeMetadata metadata = edited.getMetadata();
      ((EditText) findViewById(R.id.theme_builder_name)).setText(metadata.name);
      ((CheckBox) findViewById(R.id.theme_builder_dark)).setChecked(metadata.isDark);
    }
  }

  /** The Save button (android:onClick). */
  public void onSave(View view) {
    String name = ((EditText) findViewById(R.id.theme_builder_name)).getText().toString().trim();
    if (name.isEmpty()) {
      // A blank or whitespace-only name falls back to the default theme name.
      name = getString(R.string.theme_builder_default_name);
    }
    boolean dark = ((CheckBox) findViewById(R.id.theme_builder_dark)).isChecked();
    File directory = ThemeUtils.getUserThemeDirectory(this);
    // Creates the folder if it is missing; if it still can't be written, the FileOutputStream
    // throws and the save counts as failed.
    directory.mkdirs();
    // Every save gets a fresh name from the clock, so an edit writes a new file instead of
    // rewriting the old one.
    String fileName = "theme_" + System.currentTimeMillis();
    try {
      Writer out = new OutputStreamWriter(
          new FileOutputStream(new File(directory, fileName)), "UTF-8");
      try {
        // Backslashes are doubled and newlines become spaces, so the name stays on one line; for
        // example, a\b is written as a\\b.
        out.write("name=" + name.replace("\\", "\\\\").replace("\n", " ") + "\n");
        out.write("dark=" + dark + "\n");
        out.write(dark
            ? "background=#FF263238\nkey=#FF37474F\nlabel=#FFECEFF1\n"
            : "background=#FFECEFF1\nkey=#FFFFFFFF\nlabel=#FF212121\n");
      } finally {
        out.close();
      }
    } catch (IOException e) {
      Logger.error("Failed to save a theme", e);
      // On a write failure, the result is cancelled with no extras, and the edited file is left
      // untouched.
      setResult(RESULT_CANCELED);
      finish();
      return;
    }
    Intent result = new Intent().putExtra("intent_extra_key_new_theme_file_name", fileName);
    if (editedFileName != null) {
      // The old file is removed only after the new one is fully written, so a failed save never
      // loses the theme being edited.
      new File(directory, editedFileName).delete();
      result.putExtra("intent_extra_key_deleted_theme_file_name", editedFileName);
    }
    setResult(RESULT_OK, result);
    finish();
  }

  /** The Delete button, shown on a user theme (android:onClick). */
  public void onDelete(View view) {
    new File(ThemeUtils.getUserThemeDirectory(this), editedFileName).delete();
    setResult(RESULT_OK,
        new Intent().putExtra("intent_extra_key_deleted_theme_file_name", editedFileName));
    finish();
  }
}
