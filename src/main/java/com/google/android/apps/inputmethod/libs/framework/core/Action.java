package com.google.android.apps.inputmethod.libs.framework.core;

/** The gesture on a key that an action of the key answers to. */
public enum Action {
  PRESS,
  LONG_PRESS,
  DOUBLE_TAP,
  DOWN,
  UP,
  SLIDE_UP,
  SLIDE_DOWN,
  SLIDE_LEFT,
  SLIDE_RIGHT,
  ON_FOCUS,
}
