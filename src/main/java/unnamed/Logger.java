/*
 * Every method ends in the framework Logger's i, w, e or d; the varargs ones first pass their
 * message and arguments through format, which handles the tag form and bad formats. w, warning,
 * logWarning and logError only forward to warn and error.
 */
package unnamed;

import android.util.TimingLogger;

import java.util.Arrays;
import java.util.Locale;

/**
 * The logging calls of the app's newer code, over the framework's
 * {@link com.google.android.apps.inputmethod.libs.framework.core.Logger}. Callers pass either a
 * format and its arguments ({@code warn("Unexpected orientation (%d)", o)}) or a tag first
 * ({@code warn("JSonCheckUpdateTask", "Failed to parse %s", url)}); a first string without any
 * {@code %} that is followed by another string is taken as such a tag.
 */
public class Logger {
  protected Logger() {}

  public static TimingLogger createTimingLogger(String label) {
    return com.google.android.apps.inputmethod.libs.framework.core.Logger.newTimingLogger(label);
  }

  public static TimingLogger startTiming(String label) {
    return createTimingLogger(label);
  }

  /**
   * Java picks the fixed-arity overloads over varargs, so log("text", e) with a Throwable goes to
   * the next method and keeps e as the error instead of formatting it.
   */
  public static void log(String message, Object... args) {
    com.google.android.apps.inputmethod.libs.framework.core.Logger.i(format(message, args));
  }

  public static void log(String message, Throwable error) {
    com.google.android.apps.inputmethod.libs.framework.core.Logger.i(message, error);
  }

  public static void log(Throwable error, String message, Object... args) {
    com.google.android.apps.inputmethod.libs.framework.core.Logger.i(format(message, args), error);
  }

  public static void logDebug() {
    com.google.android.apps.inputmethod.libs.framework.core.Logger.d();
  }

  public static void logInfo() {
    com.google.android.apps.inputmethod.libs.framework.core.Logger.i(null);
  }

  public static void warn(String message, Object... args) {
    com.google.android.apps.inputmethod.libs.framework.core.Logger.w(format(message, args));
  }

  public static void warn(String message, Throwable error) {
    com.google.android.apps.inputmethod.libs.framework.core.Logger.w(message, error);
  }

  public static void warn(Throwable error) {
    com.google.android.apps.inputmethod.libs.framework.core.Logger.w(error);
  }

  /**
   * The tag goes in front of the formatted message: tag "Sync", message "failed %d" and 3 give
   * "Sync: failed 3".
   */
  public static void warn(String tag, Throwable error, String message, Object... args) {
    com.google.android.apps.inputmethod.libs.framework.core.Logger.w(
        tag + ": " + format(message, args), error);
  }

  public static void w(String message, Object... args) {
    warn(message, args);
  }

  public static void warning(String message, Object... args) {
    warn(message, args);
  }

  public static void logWarning(String message, Object... args) {
    warn(message, args);
  }

  public static void warnWithTag(String tag, String message, Object... args) {
    warn(tag + ": " + format(message, args));
  }

  public static void error(String message, Object... args) {
    com.google.android.apps.inputmethod.libs.framework.core.Logger.e(format(message, args));
  }

  public static void error(String message, Throwable error) {
    com.google.android.apps.inputmethod.libs.framework.core.Logger.e(message, error);
  }

  public static void error(Throwable error, String message, Object... args) {
    com.google.android.apps.inputmethod.libs.framework.core.Logger.e(format(message, args), error);
  }

  public static void logError(String message, Object... args) {
    error(message, args);
  }

  public static void logError(Throwable error, String message, Object... args) {
    error(error, message, args);
  }

  /** Builds the message; a bad format gives the format and its arguments as they are. */
  private static String format(String message, Object... args) {
    // With no arguments the message is returned untouched, so a lone '%', as in "100%", never
    // reaches String.format.
    if (args.length == 0) {
      return message;
    }
    // Example: ("JSonCheckUpdateTask", "Failed to parse %s", url) drops the tag from the arguments
    // and gives "JSonCheckUpdateTask: Failed to parse " plus the url; any plain message followed
    // by a string is joined the same way, so ("Loaded", name) gives "Loaded: " plus name.
    if (message.indexOf('%') < 0 && args[0] instanceof String) {
      Object[] rest = new Object[args.length - 1];
      System.arraycopy(args, 1, rest, 0, rest.length);
      return message + ": " + format((String) args[0], rest);
    }
    try {
      // Locale.US keeps digits and separators the same whatever the device locale.
      return String.format(Locale.US, message, args);
    } catch (RuntimeException e) {
      return message + " " + Arrays.toString(args);
    }
  }
}
