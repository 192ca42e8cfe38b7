/*
 * Click handler bound to one user theme file; each click launches the theme builder for that file
 * from the given activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.apps.inputmethod.libs.theme.builder.ThemeBuilderActivity;

import java.io.File;

/**
 * A user theme's edit control: opens the theme builder on its file (request code 2, whose result
 * the theme selector reads as an edit or a deletion).
 */
public final class UserThemeClickListener implements View.OnClickListener {
  private final Activity activity;
  private final File themeFile;

  public UserThemeClickListener(Activity activity, File themeFile) {
    this.activity = activity;
    this.themeFile = themeFile;
  }

  @Override
  public void onClick(View view) {
    // Only the bare file name is sent, and the directory part of themeFile is dropped.
    activity.startActivityForResult(new Intent(activity, ThemeBuilderActivity.class)
        .putExtra(ThemeBuilderActivity.EXTRA_THEME_FILE_NAME, themeFile.getName()), 2);
  }
}
