/*
 * Wraps android.util.Log under one tag and prefixes every message with the fully qualified name of
 * the class that called the logging method. The info, warn and error levels are each gated by a
 * flag read once at class load, while wtf always logs and verbose and debug discard their
 * arguments. The fmt variants run String.format first and substitute an error description if
 * formatting fails.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.util.Log;
import android.util.TimingLogger;

/**
 * Central class for our internal logs management. It wraps the Android Log class and prefixes
 * each message with the calling class name.
 *
 */
public final class Logger {
  public static final String LOG_TAG = "AndroidIME";

  /**
   * Evaluated once when the class loads, so changing the tag's log level later has no effect until
   * the process restarts.
   */
  public static final boolean LOGV = Log.isLoggable(LOG_TAG, Log.VERBOSE);
  public static final boolean LOGD = Log.isLoggable(LOG_TAG, Log.DEBUG);
  public static final boolean LOGI = Log.isLoggable(LOG_TAG, Log.INFO);
  public static final boolean LOGW = Log.isLoggable(LOG_TAG, Log.WARN);
  public static final boolean LOGE = Log.isLoggable(LOG_TAG, Log.ERROR);

  /**
   * Verbose and debug methods have empty bodies, so nothing at these levels reaches the log
   * whatever LOGV or LOGD hold.
   */
  public static void v(String msg) {}
  public static void v(String msg, Throwable tr) {}
  public static void vfmt(String msgFmt, Object... args) {}
  public static void vfmt(Throwable tr, String msgFmt, Object... args) {}

  public static void d() {}
  public static void d(String msg) {}
  public static void d(String msg, Throwable tr) {}
  public static void dfmt(String msgFmt, Object... args) {}
  public static void dfmt(Throwable tr, String msgFmt, Object... args) {}


  /**
   * The flag is checked before buildCallerMessage, so a disabled level skips the stack walk
   * entirely.
   */
  public static void i(String msg) {
    if (LOGI) {
      Log.i(LOG_TAG, buildCallerMessage(msg));
    }
  }

  public static void i(String msg, Throwable tr) {
    if (LOGI) {
      Log.i(LOG_TAG, buildCallerMessage(msg), tr);
    }
  }

  public static void ifmt(String msgFmt, Object... args) {
    if (LOGI) {
      Log.i(LOG_TAG, buildCallerMessage(formatMessage(msgFmt, args)));
    }
  }

  public static void ifmt(Throwable tr, String msgFmt, Object... args) {
    if (LOGI) {
      Log.i(LOG_TAG, buildCallerMessage(formatMessage(msgFmt, args)), tr);
    }
  }


  /**
   * Logs an empty message after the prefix, so the entry shows only the caller's class name and
   * the throwable.
   */
  public static void w(Throwable tr) {
    if (LOGW) {
      Log.w(LOG_TAG, buildCallerMessage(""), tr);
    }
  }

  public static void w(String msg) {
    if (LOGW) {
      Log.w(LOG_TAG, buildCallerMessage(msg));
    }
  }

  public static void w(String msg, Throwable tr) {
    if (LOGW) {
      Log.w(LOG_TAG, buildCallerMessage(msg), tr);
    }
  }

  public static void wfmt(String msgFmt, Object... args) {
    if (LOGW) {
      Log.w(LOG_TAG, buildCallerMessage(formatMessage(msgFmt, args)));
    }
  }

  public static void wfmt(Throwable tr, String msgFmt, Object... args) {
    if (LOGW) {
      Log.w(LOG_TAG, buildCallerMessage(formatMessage(msgFmt, args)), tr);
    }
  }

  public static void e(String msg) {
    if (LOGE) {
      Log.e(LOG_TAG, buildCallerMessage(msg));
    }
  }

  public static void e(String msg, Throwable tr) {
    if (LOGE) {
      Log.e(LOG_TAG, buildCallerMessage(msg), tr);
    }
  }

  public static void efmt(String msgFmt, Object... args) {
    if (LOGE) {
      Log.e(LOG_TAG, buildCallerMessage(formatMessage(msgFmt, args)));
    }
  }

  public static void efmt(Throwable tr, String msgFmt, Object... args) {
    if (LOGE) {
      Log.e(LOG_TAG, buildCallerMessage(formatMessage(msgFmt, args)), tr);
    }
  }


  /**
   * Not gated by LOGE or any other flag, so wtf entries are always written.
   */
  public static void wtf(Throwable tr) {
    Log.wtf(LOG_TAG, buildCallerMessage(""), tr);
  }

  public static void wtf(String msg) {
    Log.wtf(LOG_TAG, buildCallerMessage(msg));
  }

  public static void wtf(String msg, Throwable tr) {
    Log.wtf(LOG_TAG, buildCallerMessage(msg), tr);
  }

  public static void wtffmt(String msgFmt, Object... args) {
    Log.wtf(LOG_TAG, buildCallerMessage(formatMessage(msgFmt, args)));
  }

  public static void wtffmt(Throwable tr, String msgFmt, Object... args) {
    Log.wtf(LOG_TAG, buildCallerMessage(formatMessage(msgFmt, args)), tr);
  }

  /**
   * The TimingLogger's label gets the same caller-class prefix as ordinary messages.
   */
  public static TimingLogger newTimingLogger(String postfixMsg) {
    return new TimingLogger(LOG_TAG, buildCallerMessage(postfixMsg));
  }

  /**
   * Calls buildCallerMessage directly, so stack frame 2 is still the class that called
   * buildMessage.
   */
  public static String buildMessage(String msg) {
    return buildCallerMessage(msg);
  }

  /**
   * Must be called directly from a public Logger method; an extra helper in between would shift
   * the frames and make the prefix name Logger itself.
   */
  private static String buildCallerMessage(String msg) {
    // prefix the message with the class name. Stack index 0 is this method, index 1 is the
    // Logger method such as d(), i(), etc., and index 2 is the caller of that method.
    StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
    StringBuilder builtMsg = new StringBuilder(caller.getClassName()).append(":");
    // A null message yields just "ClassName:" with no trailing space.
    if (msg != null) {
      builtMsg.append(" ").append(msg);
    }
    return builtMsg.toString();
  }

  private static String formatMessage(String msgFmt, Object... args) {
    // Any RuntimeException from String.format, such as a bad conversion or a null format, becomes
    // a descriptive message instead of breaking the logging call.
    try {
      return String.format(msgFmt, args);
    } catch (RuntimeException e) {
      return String.format("Unable to format log message: '%s' error:'%s'", msgFmt, e.toString());
    }
  }
}
