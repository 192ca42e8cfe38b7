/*
 * Defines int keycodes that mark function keys apart from ordinary characters; the custom codes
 * are all negative, between -10000 and -10027, while the two page keys use positive values. A
 * repeated value would make two function keys indistinguishable by code.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

/**
 * A list of special keycodes used to identify function keys.
 */
public class CustomizedKeycode {
  /**
   * Numbering skips -10005 to -10007 and -10011, so check a new code against the whole list
   * instead of taking the next number.
   */
  public static final int SWITCH_LANGUAGE = -10000;
  public static final int SWITCH_INPUT_BUNDLE = -10001;
  public static final int CANDIDATE_SELECT = -10002;
  public static final int READING_TEXT_SELECT = -10003;
  public static final int SWITCH_KEYBOARD = -10004;
  public static final int SWITCH_TO_DASHBOARD = -10008;
  public static final int PLAIN_TEXT = -10009;
  public static final int SWITCH_TO_NEXT_INPUT_BUNBLE = -10010;
  public static final int LOCK_SHIFT = -10012;
  public static final int UNLOCK_SHIFT = -10013;
  public static final int LOCK_KEYBOARD = -10014;
  public static final int UNLOCK_KEYBOARD = -10015;
  public static final int TOGGLE_SHOW_MORE_CANDIDATES = -10016;
  public static final int URL_TEXT = -10017;

  public static final int IME_ACTION = -10018;

  /** Launches preference activity. */
  public static final int LAUNCH_PREFERENCE_ACTIVITY = -10019;

  public static final int CLEAR_ALL = -10020;
  public static final int SHOW_PUNCTUATION_CANDIDATES = -10021;

  public static final int SHOW_SYSTEM_IME_PICKER = -10022;
  public static final int HANDWRITING_STROKE_LIST = -10023;

  /**
   * The key that hides input view.
   */
  public static final int HIDE_KEYBOARD = -10024;

  public static final int KEYBOARD_STATE_ON = -10025;
  public static final int KEYBOARD_STATE_OFF = -10026;

  public static final int SHORT_TEXT = -10027;

  /**
   * These equal Android's KeyEvent page up (92) and page down (93) codes, outside the negative
   * range above.
   */
  public static final int KEYCODE_PAGE_UP = 92;
  public static final int KEYCODE_PAGE_DOWN = 93;
}
