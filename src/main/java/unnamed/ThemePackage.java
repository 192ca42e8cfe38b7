/*
 * Parses a theme file with java.util.Properties and answers metadata and colour lookups from the
 * loaded properties; read is the only way to make one and rejects files without a name.
 */
package unnamed;

import android.graphics.Color;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A theme file: lines of key=value (UTF-8), "name" and "name.LANGUAGE-TAG" its names, "dark"
 * whether it is dark, "background", "key", "label" its colours (#AARRGGBB).
 */
public final class ThemePackage {
  private final Properties properties;

  private ThemePackage(Properties properties) {
    this.properties = properties;
  }

  public static ThemePackage read(InputStream in) throws IOException {
    Properties properties = new Properties();
    // Decoded as UTF-8 explicitly, since Properties.load of a raw stream assumes ISO-8859-1; the
    // stream is left open for the caller.
    properties.load(new InputStreamReader(in, "UTF-8"));
    if (properties.getProperty("name") == null) {
      throw new IOException("A theme needs a name");
    }
    return new ThemePackage(properties);
  }

  public ThemeMetadata getMetadata() {
    List<LocalizedName> names = new ArrayList<LocalizedName>();
    for (String key : properties.stringPropertyNames()) {
      // Each "name.X" key gives a name for tag X, e.g. "name.de" yields tag "de"; order follows
      // the property set, not the file.
      if (key.startsWith("name.")) {
        names.add(new LocalizedName(key.substring(5), properties.getProperty(key)));
      }
    }
    return new ThemeMetadata(properties.getProperty("name"), names,
        Boolean.parseBoolean(properties.getProperty("dark")));
  }

  /** The colour {@code key} names, or {@code defaultColor}. */
  public int getColor(String key, int defaultColor) {
    String value = properties.getProperty(key);
    try {
      // A missing value, or one Color.parseColor rejects with IllegalArgumentException, falls back
      // to the default.
      return value == null ? defaultColor : Color.parseColor(value);
    } catch (IllegalArgumentException e) {
      return defaultColor;
    }
  }
}
