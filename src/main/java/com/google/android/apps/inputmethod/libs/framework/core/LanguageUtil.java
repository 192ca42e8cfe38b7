package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Miscellaneous utility functions related to handling of language and locale.
 * 
 *
 */
public final class LanguageUtil {

  /** Language tag of undetermined language. */
  public static final String UNDETERMINED_LANGUAGE = "und";

  /**
   * Returns the language tag from a Locale. If the language is empty,
   * returns 'und'(undetermined language).
   * <p>
   * May return the following values: 'und', 'en', 'en-US', 'zh-CN', etc..
   *
   * @param locale The locale to get language tag from.
   * @return Language tag of this language.
   */
  public static String getLanguageTagFromLocale(Locale locale) {
    String language = locale.getLanguage();
    String country = locale.getCountry();
    if (TextUtils.isEmpty(language)) {
      language = UNDETERMINED_LANGUAGE;
    }
    // For example, a locale with language "fr" and no country gives "fr". A locale with an empty
    // language and country "US" gives "und-US".
    return TextUtils.isEmpty(country) ? language : language + "-" + country;
  }

  /**
   * Returns the system language tag.
   */
  public static String getSystemLanguageTag(Context context) {
    // Falls back to the default locale, then to en-US, so this never passes null on.
    Locale locale = context.getResources().getConfiguration().locale;
    if (locale == null) {
      locale = Locale.getDefault();
    }
    if (locale == null) {
      // Fall back to en-US if default locale is broken.
      locale = Locale.US;
    }
    return getLanguageTagFromLocale(locale);
  }

  /**
   * Returns true if the language is undetermined.
   *
   * @param languageTag Language tag to check.
   */
  public static boolean isUndeterminedLanguage(String languageTag) {
    // Any tag that starts with "und" counts, for example "und-US".
    return TextUtils.isEmpty(languageTag) || languageTag.startsWith(UNDETERMINED_LANGUAGE);
  }

  /**
   * Gets the language part of a language tag, that is the part before the first '-' or '_'.
   *
   * @param languageTag language tag.
   * @return the language part in lower case, or the whole tag unchanged if it has no separator.
   */
  public static String getLanguageFromLanguageTag(String languageTag) {
    // '-' is looked for before '_'. So "zh-CN" gives "zh" and "en_US" gives "en", but a tag with
    // no separator such as "EN" comes back unchanged and not lowercased. A null tag throws.
    int index = languageTag.indexOf('-');
    if (index == -1) {
      index = languageTag.indexOf('_');
    }
    return index != -1 ? languageTag.substring(0, index).toLowerCase() : languageTag;
  }
}
