/*
 * Maps keys to the characters they may be read as. Subclasses give a key's letters, and both
 * public methods build their lists from those letters through getCaptions.
 */
package com.google.android.apps.inputmethod.libs.framework.ime.legacy.latin;

/**
 * The letters each key of a keyboard stands for, e.g. "abc" for the 12-key keyboard's '2'.
 */
public abstract class KeyMap {

  /** The letters of {@code key} in lower case; a key without letters stands for itself. */
  protected abstract String getLetters(char key);

  /** The characters the key may be read as: its letters (upper case when shifted), then itself. */
  public char[] getKeyCaptions(char key, boolean shifted) {
    String captions = getCaptions(key, false);
    return (shifted ? captions.toUpperCase() : captions).toCharArray();
  }

  /** The key itself, then its letters, as the codes the dictionaries match. */
  public int[] getKeyCaptionsInt(char key) {
    return getCaptions(key, true).chars().toArray();
  }

  /**
   * A key that is already among its own letters comes back alone; otherwise it is added last or
   * first. With the 12-key map, '2' gives "abc2" or "2abc", and 'a' gives just "a".
   */
  private String getCaptions(char key, boolean keyFirst) {
    char lower = Character.toLowerCase(key);
    String letters = getLetters(lower);
    if (letters.indexOf(lower) >= 0) {
      return letters;
    }
    return keyFirst ? lower + letters : letters + lower;
  }
}
