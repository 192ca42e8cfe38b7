/*
 * Value type wrapping a theme name. current() picks the name the user stored, and equality and
 * hashing go by the name alone, so two specs with the same name are interchangeable as map keys.
 */
package unnamed;

import android.content.Context;

/**
 * Names a keyboard theme: a built-in one by its name, a user's by "user:" and its file name, a
 * system one by "system:" and its file name ({@link ThemeUtils}).
 */
public final class ThemeSpec {
  public final String name;

  public ThemeSpec(String name) {
    this.name = name;
  }

  /** The theme the user chose, or the first built-in theme. */
  public static ThemeSpec current(Context context) {
    String name = ExperimentConfig.getInstance(context).getString(R.string.pref_key_theme_name);
    // With no stored name it falls back to index 0 of the built-in names array, so an empty array
    // would throw here.
    return new ThemeSpec(name != null ? name
        : context.getResources().getStringArray(R.array.preference_theme_builtin_theme_names)[0]);
  }

  @Override
  public boolean equals(Object other) {
    // name must be non-null, or equals and hashCode throw.
    return other instanceof ThemeSpec && name.equals(((ThemeSpec) other).name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }
}
