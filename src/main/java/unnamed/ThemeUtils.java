/*
 * Resolves a theme name to a stream by its prefix and parses that stream as a ThemePackage. Names
 * starting with "user:" map to files/themes under the app's files directory, "system:" to
 * SystemThemeFileUtils' directory, and anything else to assets/themes. The small helpers build the
 * prefixed names and ThemeSpecs, so the names they produce are the ones loadTheme can read.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Finds and reads theme files: built-in ones in the assets' themes/ folder (by name), the user's
 * in the app's files/themes/ folder, the system's in {@link SystemThemeFileUtils}'s folder.
 */
public final class ThemeUtils {
  private static final String USER_PREFIX = "user:";
  private static final String SYSTEM_PREFIX = "system:";

  private ThemeUtils() {}

  public static boolean isUserThemeName(String name) {
    return name != null && name.startsWith(USER_PREFIX);
  }

  public static String userThemeName(String fileName) {
    return USER_PREFIX + fileName;
  }

  public static ThemeSpec fromUserThemeFileName(String fileName) {
    return new ThemeSpec(userThemeName(fileName));
  }

  public static ThemeSpec fromSystemThemeFileName(String fileName) {
    return new ThemeSpec(SYSTEM_PREFIX + fileName);
  }

  public static File getUserThemeDirectory(Context context) {
    return new File(context.getFilesDir(), "themes");
  }

  public static File[] getUserThemeFiles(Context context) {
    File[] files = getUserThemeDirectory(context).listFiles();
    // listFiles gives null when the folder is missing or cannot be listed, so callers always get
    // an array.
    return files != null ? files : SystemThemeFileUtils.EMPTY_FILES;
  }

  /** Whether {@code name} names a theme that can be read. */
  public static boolean isValidThemeName(Context context, String name) {
    // Reads and parses the whole theme just to decide, so the check costs as much as a load.
    return name != null && loadTheme(context, new ThemeSpec(name)) != null;
  }

  /** The theme's file read, or null if there is none or it can't be read. */
  public static ThemePackage loadTheme(Context context, ThemeSpec theme) {
    try {
      InputStream in;
      // Example: "user:a" opens files/themes/a, "system:a" opens a in the system folder, and a
      // plain "a" opens the asset themes/a.
      if (isUserThemeName(theme.name)) {
        in = new FileInputStream(new File(getUserThemeDirectory(context),
            theme.name.substring(USER_PREFIX.length())));
      } else if (theme.name.startsWith(SYSTEM_PREFIX)) {
        File directory = SystemThemeFileUtils.getThemeDirectory();
        if (directory == null) {
          // With no system theme folder, a system theme is treated like an unreadable one.
          return null;
        }
        in = new FileInputStream(
            new File(directory, theme.name.substring(SYSTEM_PREFIX.length())));
      } else {
        in = context.getAssets().open("themes/" + theme.name);
      }
      try {
        return ThemePackage.read(in);
      } finally {
        // The stream is closed even when parsing throws.
        in.close();
      }
    } catch (IOException e) {
      // Missing files land here too, since FileNotFoundException is an IOException.
      return null;
    }
  }
}
