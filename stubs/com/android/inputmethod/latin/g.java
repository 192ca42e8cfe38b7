package com.android.inputmethod.latin;

/**
 * Stand-in for AOSP LatinIME's Dictionary.WordCallback (obfuscated name {@code g}): takes the
 * words a dictionary finds.
 */
public interface g {
  /** A word in {@code word[wordOffset..wordOffset + wordLength)} with its score. */
  boolean addWord(char[] word, int wordOffset, int wordLength, int frequency);
}
