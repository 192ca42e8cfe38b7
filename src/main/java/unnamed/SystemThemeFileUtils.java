/*
 * Locates the fixed system theme directory, checking at each call that it exists as a directory.
 */
package unnamed;

import java.io.File;

/** Where the device's own keyboard themes are, if it has any. */
public final class SystemThemeFileUtils {
  public static final File[] EMPTY_FILES = new File[0];
  public static final ClassLogger logger = ClassLogger.forClassName("SystemThemeFileUtils");
  private static final String THEME_DIRECTORY = "/system/etc/inputmethod/themes";

  private SystemThemeFileUtils() {}

  /** The system's theme folder, or null if the device has none. */
  public static File getThemeDirectory() {
    File directory = new File(THEME_DIRECTORY);
    // Also null when the path exists but is a plain file.
    return directory.isDirectory() ? directory : null;
  }
}
