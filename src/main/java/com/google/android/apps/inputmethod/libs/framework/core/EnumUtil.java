package com.google.android.apps.inputmethod.libs.framework.core;

import java.util.Locale;

/**
 * Utility for enum.
 */
public final class EnumUtil {
  /**
   * This utility method can save inline try-catch statement.
   */
  public static Enum valueOf(String s, Enum defaultValue) {
    // The default is required, because its declaring class decides which enum type is searched.
    if (defaultValue == null) {
      throw new NullPointerException("Default value cannot be null.");
    }
    Class clazz = defaultValue.getDeclaringClass();
    try {
      // s is upper-cased, so "foo" matches FOO. A null s returns the default without logging, and
      // an unknown name is logged.
      return Enum.valueOf(clazz, s.toUpperCase(Locale.ROOT));
    } catch (NullPointerException e) {
      return defaultValue;
    } catch (IllegalArgumentException e) {
      Logger.e(e.getMessage());
      return defaultValue;
    }
  }

  /**
   * This variant is used when a null return value is accepted.
   */
  public static Enum valueOf(String s, Class clazz) {
    // Same rules as above, but failure returns null.
    try {
      return Enum.valueOf(clazz, s.toUpperCase(Locale.ROOT));
    } catch (NullPointerException e) {
      return null;
    } catch (IllegalArgumentException e) {
      Logger.e(e.getMessage());
      return null;
    }
  }
}
