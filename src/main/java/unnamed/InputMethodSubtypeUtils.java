/*
 * Static helpers that turn subtype locales and tags into strings and Locale objects and compare
 * them. Tags are split on either '-' or '_', so "en-IN" and "en_IN" are treated alike.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodSubtype;

import java.util.Locale;

/**
 * Language tags and locales of input-method subtypes and IME definitions. Languages starting with
 * "und" (undetermined: password, number, phone fields) are the default languages, which any
 * subtype may use.
 */
public final class InputMethodSubtypeUtils {

  private InputMethodSubtypeUtils() {}

  public static boolean isDefaultLanguage(String language) {
    // Null is not a default language; "und" and "und-Latn" are, "en" is not.
    return language != null && language.startsWith("und");
  }

  /** The language of a tag: "en" for "en-IN" or "en_IN". */
  public static String getLanguageBase(String language) {
    // The language must not be null; a tag with no separator comes back whole, so "hi" gives "hi".
    return language.split("[-_]")[0];
  }

  /** The subtype's BCP-47 language tag, e.g. "en-IN"; null without a subtype. */
  public static String getLanguageTag(InputMethodSubtype subtype) {
    if (subtype == null) {
      return null;
    }
    String tag = subtype.getLanguageTag();
    // A subtype with an empty language tag falls back to its locale with '_' turned to '-', so
    // "en_IN" gives "en-IN".
    return TextUtils.isEmpty(tag) ? subtype.getLocale().replace('_', '-') : tag;
  }

  /** The subtype's locale string, e.g. "en_IN"; null without a subtype. */
  public static String getLocaleString(InputMethodSubtype subtype) {
    return subtype == null ? null : subtype.getLocale();
  }

  /** What identifies a subtype to an IME definition's subtype_id: its locale string. */
  public static String getSubtypeId(InputMethodSubtype subtype) {
    return getLocaleString(subtype);
  }

  /** The locale whose script lays out the keyboard of a subtype id. */
  public static String getLocaleLayout(String subtypeId) {
    return subtypeId;
  }

  /** View.LAYOUT_DIRECTION_RTL for a right-to-left locale, else LAYOUT_DIRECTION_LTR. */
  public static int toDirection(String locale) {
    Locale parsed = parseLocale(locale);
    // A null or empty locale parses to null and so counts as left-to-right.
    return parsed != null && TextUtils.getLayoutDirectionFromLocale(parsed)
        == View.LAYOUT_DIRECTION_RTL ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
  }

  /** The locale of "hi", "en_IN" or "en-IN"; null for none. */
  public static Locale parseLocale(String locale) {
    if (TextUtils.isEmpty(locale)) {
      return null;
    }
    String[] parts = locale.split("[-_]");
    // Only the first two parts are used: "sr_RS_Latn" gives language "sr" and country "RS".
    return new Locale(parts[0], parts.length > 1 ? parts[1] : "");
  }

  /** Same language, and the same country unless either names none. */
  public static boolean isEquivalent(Locale locale, Locale other) {
    // Example: "en" matches "en_IN", "en_US" does not match "en_IN", and "hi" never matches "en".
    return locale.getLanguage().equals(other.getLanguage())
        && (locale.getCountry().isEmpty() || other.getCountry().isEmpty()
            || locale.getCountry().equals(other.getCountry()));
  }
}
