/*
 * Maps each QWERTY letter to its neighbouring keys, which serve as correction hints. Each row
 * begins with the letter itself, and rows run from 'a' to 'z', so a letter's row index is its
 * offset from 'a'.
 */
package com.google.android.apps.inputmethod.libs.framework.ime.legacy.latin;

/**
 * Contains adjacent keys around each key, which are used for correction.
 */
public class LatinQwertyKeyMap {

  /** Contains keys around each key */
  private static final int[][] ADJACENT_KEYS = {
    { 'a', 'q', 'w', 's', 'z' },
    { 'b', 'v', 'g', 'h', 'j', 'n' },
    { 'c', 'x', 'd', 'f', 'g', 'v' },
    { 'd', 's', 'e', 'r', 'f', 'c', 'x', 'z' },
    { 'e', 'w', 's', 'd', 'r' },
    { 'f', 'd', 'r', 't', 'g', 'v', 'c', 'x' },
    { 'g', 'f', 't', 'y', 'h', 'b', 'v', 'c' },
    { 'h', 'g', 'y', 'u', 'j', 'n', 'b', 'v' },
    { 'i', 'u', 'j', 'k', 'o' },
    { 'j', 'h', 'u', 'i', 'k', 'm', 'n', 'b' },
    { 'k', 'j', 'i', 'o', 'l', 'm', 'n' },
    { 'l', 'k', 'o', 'p', 'm' },
    { 'm', 'n', 'j', 'k', 'l' },
    { 'n', 'b', 'h', 'j', 'k', 'm' },
    { 'o', 'i', 'k', 'l', 'p' },
    { 'p', 'o', 'l' },
    { 'q', 'w', 'a' },
    { 'r', 'e', 'd', 'f', 't' },
    { 's', 'a', 'w', 'e', 'd', 'x', 'z' },
    { 't', 'r', 'f', 'g', 'y' },
    { 'u', 'y', 'h', 'j', 'i' },
    { 'v', 'c', 'f', 'g', 'h', 'b' },
    { 'w', 'q', 'a', 's', 'e' },
    { 'x', 'z', 's', 'd', 'f', 'c' },
    { 'y', 't', 'g', 'h', 'u' },
    { 'z', 'a', 's', 'd', 'x' }
  };

  /** Gets keys which are adjacent the input key. */
  public int[] getAdjacentCodes(int codePoint) {
    int[] result = null;
    // Only ASCII letters are looked up, and any other code point returns null. For example, 'D'
    // lowers to 'd', 'd' - 'a' is 3, and the result is {'d','s','e','r','f','c','x','z'}.
    if (codePoint >= 'a' && codePoint <= 'z' || codePoint >= 'A' && codePoint <= 'Z') {
      codePoint = Character.toLowerCase(codePoint);
      result = ADJACENT_KEYS[codePoint - 'a'];
    }
    return result;
  }
}
