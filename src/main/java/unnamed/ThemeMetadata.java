/*
 * Immutable result of ThemePackage.getMetadata; the localized-names list is kept as passed, not
 * copied.
 */
package unnamed;

import java.util.List;

/** What a theme file says of itself: its name, its names by language, whether it is dark. */
public final class ThemeMetadata {
  public final String name;
  public final List<LocalizedName> localizedNames;
  public final boolean isDark;

  public ThemeMetadata(String name, List<LocalizedName> localizedNames, boolean isDark) {
    this.name = name;
    this.localizedNames = localizedNames;
    this.isDark = isDark;
  }
}
