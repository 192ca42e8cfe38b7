package com.google.android.apps.inputmethod.libs.framework.core;

/**
 * This class contains IME configuration flags.
 */
public final class Config {

  /**
   * These are compile-time constants that get inlined, so changing one needs every class that uses
   * it rebuilt.
   */
  public static final boolean D = false;
  public static final boolean V = false;

  public static final boolean T = false;

  /** Adds method name into log message. */
  public static final boolean LOG_METHOD_NAME = false;

  /** Adds line number into log message. */
  public static final boolean LOG_LINE_NUMBER = false;

  public static final boolean DEBUG = false;

  public static final boolean SUPPORT_GAIA = true;
  public static final boolean ENABLE_FIRST_RUN_ACTIVITY = true;

}
