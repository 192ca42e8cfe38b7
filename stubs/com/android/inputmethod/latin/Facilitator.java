package com.android.inputmethod.latin;

import java.util.LinkedList;

/**
 * Stand-in for AOSP LatinIME's helper that adds learned words for the key captions typed. This
 * stand-in learns no words, so it has none to add.
 */
public class Facilitator {
  /** {@code keyCaptions} holds a char[] of captions per typed key. */
  public void addWords(LinkedList keyCaptions, Dictionary.WordCallback callback) {
  }
}
