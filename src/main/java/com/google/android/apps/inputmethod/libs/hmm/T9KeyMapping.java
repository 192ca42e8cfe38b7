/*
 * Maps a digit key from 2 to 9 to the letter keys it stands for and to a parallel array of scores.
 * getNumber reads the first code point of the key's String data as a digit, and containsKey,
 * mapKeyData and mapScores accept only 2 to 9, index their tables at number - 2 and return null
 * otherwise. Keys 7 and 9 have four letters and the rest three, and the score arrays have matching
 * lengths.
 */
package com.google.android.apps.inputmethod.libs.hmm;

import com.google.android.apps.inputmethod.libs.framework.core.KeyData;

/**
 * Constants for mapping T9 (2nd-9th) key to different alphabets & scores.
 */
public class T9KeyMapping {

  /**
   * All scores are zero. The arrays are shared and mapScores returns them directly, so a caller
   * writing into one changes it for every later caller.
   */
  public static final float[] SCORES_3 = {0, 0, 0};
  public static final float[] SCORES_4 = {0, 0, 0, 0};
  /**
   * Index 0 is key 2; indexes 5 and 7 (keys 7 and 9) use the four-entry array to match the
   * four-letter rows.
   */
  public static final float[][] SCORES_2_9 = {
    SCORES_3,
    SCORES_3,
    SCORES_3,
    SCORES_3,
    SCORES_3,
    SCORES_4,
    SCORES_3,
    SCORES_4,
  };

  /**
   * Row i holds the lower-case letters of digit i + 2, each with DECODE intention; mapKeyData
   * returns these rows as they are.
   */
  public static final KeyData[][] KEY_DATA_2_9 = {
    {new KeyData(29, KeyData.Intention.DECODE, "a"), new KeyData(30, KeyData.Intention.DECODE, "b"),
        new KeyData(31, KeyData.Intention.DECODE, "c")},
    {new KeyData(32, KeyData.Intention.DECODE, "d"), new KeyData(33, KeyData.Intention.DECODE, "e"),
        new KeyData(34, KeyData.Intention.DECODE, "f")},
    {new KeyData(35, KeyData.Intention.DECODE, "g"), new KeyData(36, KeyData.Intention.DECODE, "h"),
        new KeyData(37, KeyData.Intention.DECODE, "i")},
    {new KeyData(38, KeyData.Intention.DECODE, "j"), new KeyData(39, KeyData.Intention.DECODE, "k"),
        new KeyData(40, KeyData.Intention.DECODE, "l")},
    {new KeyData(41, KeyData.Intention.DECODE, "m"), new KeyData(42, KeyData.Intention.DECODE, "n"),
        new KeyData(43, KeyData.Intention.DECODE, "o")},
    {new KeyData(44, KeyData.Intention.DECODE, "p"), new KeyData(45, KeyData.Intention.DECODE, "q"),
        new KeyData(46, KeyData.Intention.DECODE, "r"), new KeyData(47, KeyData.Intention.DECODE, "s")},
    {new KeyData(48, KeyData.Intention.DECODE, "t"), new KeyData(49, KeyData.Intention.DECODE, "u"),
        new KeyData(50, KeyData.Intention.DECODE, "v")},
    {new KeyData(51, KeyData.Intention.DECODE, "w"), new KeyData(52, KeyData.Intention.DECODE, "x"),
        new KeyData(53, KeyData.Intention.DECODE, "y"), new KeyData(54, KeyData.Intention.DECODE, "z")},
  };

  /**
   * Same codes and rows as the lower-case table; only the letter strings differ.
   */
  public static final KeyData[][] KEY_DATA_2_9_UPPER_CASE = {
    {new KeyData(29, KeyData.Intention.DECODE, "A"), new KeyData(30, KeyData.Intention.DECODE, "B"),
        new KeyData(31, KeyData.Intention.DECODE, "C")},
    {new KeyData(32, KeyData.Intention.DECODE, "D"), new KeyData(33, KeyData.Intention.DECODE, "E"),
        new KeyData(34, KeyData.Intention.DECODE, "F")},
    {new KeyData(35, KeyData.Intention.DECODE, "G"), new KeyData(36, KeyData.Intention.DECODE, "H"),
        new KeyData(37, KeyData.Intention.DECODE, "I")},
    {new KeyData(38, KeyData.Intention.DECODE, "J"), new KeyData(39, KeyData.Intention.DECODE, "K"),
        new KeyData(40, KeyData.Intention.DECODE, "L")},
    {new KeyData(41, KeyData.Intention.DECODE, "M"), new KeyData(42, KeyData.Intention.DECODE, "N"),
        new KeyData(43, KeyData.Intention.DECODE, "O")},
    {new KeyData(44, KeyData.Intention.DECODE, "P"), new KeyData(45, KeyData.Intention.DECODE, "Q"),
        new KeyData(46, KeyData.Intention.DECODE, "R"), new KeyData(47, KeyData.Intention.DECODE, "S")},
    {new KeyData(48, KeyData.Intention.DECODE, "T"), new KeyData(49, KeyData.Intention.DECODE, "U"),
        new KeyData(50, KeyData.Intention.DECODE, "V")},
    {new KeyData(51, KeyData.Intention.DECODE, "W"), new KeyData(52, KeyData.Intention.DECODE, "X"),
        new KeyData(53, KeyData.Intention.DECODE, "Y"), new KeyData(54, KeyData.Intention.DECODE, "Z")},
  };

  private static int getNumber(KeyData keyData) {
    // Subtracting '0' turns "2".."9" into 2..9, while other first characters fall outside that
    // range, e.g. "a" gives 49. Non-String or empty data gives -1. Only the first code point is
    // read, so "23" counts as 2.
    return (keyData.data instanceof String && ((String) keyData.data).length() > 0)
        ? (((String) keyData.data).codePointAt(0) - '0')
        : -1;
  }

  public static boolean containsKey(KeyData keyData) {
    int number = getNumber(keyData);
    // Same range test as mapKeyData and mapScores, so true here means both return non-null.
    return (number >= 2 && number <= 9);
  }

  public static KeyData[] mapKeyData(KeyData keyData, boolean upperCase) {
    KeyData[] keyDataArray = null;
    int number = getNumber(keyData);
    // Example: data "7" gives number 7, row index 5, and keys p, q, r, s.
    if (number >= 2 && number <= 9) {
      KeyData[][] letterKeys = upperCase ? KEY_DATA_2_9_UPPER_CASE : KEY_DATA_2_9;
      keyDataArray = letterKeys[number - 2];
    }
    return keyDataArray;
  }

  public static float[] mapScores(KeyData keyData) {
    float[] scores = null;
    int number = getNumber(keyData);
    // The array returned has the same length as the key row for the same digit, so index j scores
    // letter j.
    if (number >= 2 && number <= 9) {
      scores = SCORES_2_9[number - 2];
    }
    return scores;
  }
}
