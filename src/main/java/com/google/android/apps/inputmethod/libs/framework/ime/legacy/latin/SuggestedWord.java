/*
 * Holds a dictionary suggestion as two public mutable fields, with no checks.
 */
package com.google.android.apps.inputmethod.libs.framework.ime.legacy.latin;

/** A word a dictionary suggested, with its frequency. */
public class SuggestedWord {
  public String word;
  public int frequency;
}
