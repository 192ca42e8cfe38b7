/*
 * Static helpers that check a value and either return it or throw, plus a message formatter; none
 * keeps state.
 */
package com.google.android.apps.inputmethod.libs.experiments;

import java.util.Locale;

/**
 * Argument and state checks. Each check throws at once when its condition fails, so a bad value
 * is reported where it is passed in rather than where it is used later.
 */
public final class UrgentSignalsProcessor {

  /**
   * Only static helpers are offered, so no instance is made.
   */
  private UrgentSignalsProcessor() {}

  /** Returns {@code reference}, or throws NullPointerException if it is null. */
  public static <T> T checkNotNull(T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }

  /** Same as {@link #checkNotNull(Object)}. */
  public static <T> T process(T reference) {
    return checkNotNull(reference);
  }

  /** Throws IllegalArgumentException if {@code expression} is false. */
  public static void checkArgument(boolean expression) {
    if (!expression) {
      throw new IllegalArgumentException();
    }
  }

  /** Returns {@code view} as the type the caller assigns it to; fails if the view is missing. */
  @SuppressWarnings("unchecked")
  public static <T> T cast(Object view) {
    // The cast is unchecked, so a view of the wrong type fails with ClassCastException where the
    // caller assigns it.
    return (T) checkNotNull(view);
  }

  /** Formats a check's message, e.g. {@code format("Feature %s is register twice!", name)}. */
  public static String format(String template, Object... args) {
    // Locale.US keeps the formatted digits and separators the same whatever the device locale.
    return String.format(Locale.US, template, args);
  }
}
