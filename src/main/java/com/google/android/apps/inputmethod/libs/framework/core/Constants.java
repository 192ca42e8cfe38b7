package com.google.android.apps.inputmethod.libs.framework.core;

/**
 * This class defines all constants that shared between IME and IME-DASHBOARD.
 */
public class Constants {

  // Tags for Input bundles.
  public static final String LANGUAGE_TAG_DASHBOARD = "und-x-dashboard";
  /**
   * "und" with a private-use "-x-" part marks these tags as naming input bundles rather than real
   * languages.
   */
  public static final String LANGUAGE_TAG_VOICE = "und-x-voice";
  public static final String LANGUAGE_TAG_NUMBER = "und-Latn-x-number";
  public static final String LANGUAGE_TAG_PASSWORD = "und-Latn-x-password";
  public static final String LANGUAGE_TAG_PHONE_NUMBER = "und-Latn-x-phone-number";
  public static final String LANGUAGE_TAG_DATA_TIME = "und-Latn-x-data-time";

  // Tags for Input views.
  public static final String LAYOUT_TAG_DEFAULT_ICON_VIEW = "default_icon";
  public static final String LAYOUT_TAG_DEFAULT_LABEL_VIEW = "default_label";
  public static final String LAYOUT_TAG_TOP_CANDIDATES_VIEW = "heading_candidates_bar";
  public static final String LAYOUT_TAG_PAGEABLE_CANDIDATES_VIEW = "pageable_candidates_view";
  public static final String LAYOUT_TAG_DEFAULT_PAGEABLE = "default_pageable";
  // Tags for keyboard areas.
  public static final String LAYOUT_TAG_HEADER_AREA = "header_area";
  /**
   * Code matches on the string value, not the constant name: here "input_area", and "host" below.
   */
  public static final String LAYOUT_TAG_INPUTTING_AREA = "input_area";
  public static final String LAYOUT_TAG_SOFTKEY_HOST_VIEW = "host";
  // Tags for t9 More Candidate & Show More Candidate Button areas.
  public static final String LAYOUT_TAG_HEADING_CANDIDATES_AREA = "heading_candidates_area";
  /**
   * These tags are for the T9 more-candidates area and its toggle button.
   */
  public static final String LAYOUT_TAG_MORE_CANDIDATES_AREA = "more_candidates_area";
  public static final String LAYOUT_TAG_SHOW_MORE_CANDIDATE_BUTTON = "show_more_candidates_button";
  /**
   * Layout tag provides a gesture view for handwriting
   */
  public static final String LAYOUT_TAG_HANDWRITING_OVERLAY_VIEW = "handwriting_overlay_view";

  // Tags for scroll views.
  public static final String LAYOUT_TAG_SCROLL_VIEW_IN_MORE_CANDIDATE = "scroll_view_in_more_candidate";
  /**
   * Values must stay distinct, because views are told apart by these strings.
   */
  public static final String LAYOUT_TAG_SCROLL_VIEW_IN_T9 = "scroll_view_in_t9";


  // This is a interval time when holding down a repeatable candidate.
  public static final int TOUCH_ACTION_REPEAT_INTERVAL_MS = 50;
  // This is a starting delay time when holing down a none-down key, and repeat
  // down is happened.
  public static final int TOUCH_ACTION_REPEAT_START_DELAY_MS = 400;

  // Package name of the IME apk.
  public static final String ANDROID_PACKAGENAME = "com.google.android.apps.inputmethod";

  /**
   * This constant is for declaring invalid resource id used across IME and IME
   * Dashboard
   */
  public static final int INVALID_RESOURCE_ID = 0;

  /**
   * As a compile-time constant, false leaves handwriting-only paths unreachable.
   */
  public static final boolean ENABLE_HANDWRITING = false;

  // IME ids in short form.
  public static final String IME_ID_DASHBOARD = "dashboard";
  /**
   * Short ids: one default for the soft keyboard, and one each for qwerty and 12-key hardware
   * keyboards.
   */
  public static final String IME_ID_DEFAULT_SOFT = "pinyin_qwerty";
  public static final String IME_ID_DEFAULT_HARD_QWERTY = "pinyin_hard_qwerty";
  public static final String IME_ID_DEFAULT_HARD_12KEYS = "pinyin_hard_12keys";

}
