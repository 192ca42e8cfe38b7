/*
 * Gives the 12-key phone layout's letters for each digit; '0' and '1' have none, so KeyMap reads
 * them only as themselves.
 */
package com.google.android.apps.inputmethod.libs.framework.ime.legacy.latin;

/**
 * The letters of the 12-key phone keyboard: '2' is "abc" up to '9' "wxyz"; a letter key is itself.
 */
public class LatinT9KeyMap extends KeyMap {
  private static final String[] DIGIT_LETTERS =
      {"", "", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};

  @Override
  protected String getLetters(char key) {
    // Any non-digit, such as '#', stands for itself, so KeyMap returns it alone.
    return key >= '0' && key <= '9' ? DIGIT_LETTERS[key - '0'] : String.valueOf(key);
  }
}
