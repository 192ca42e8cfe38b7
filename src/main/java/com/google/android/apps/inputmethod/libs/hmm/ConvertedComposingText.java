/*
 * An immutable record of a conversion: the text, its tokens with their language ids and input
 * types, and whether every segment matched fully.
 */
package com.google.android.apps.inputmethod.libs.hmm;

/** The converted text of a composition with the words and languages it is made of. */
public class ConvertedComposingText {
  public final CharSequence text;
  /**
   * The arrays are kept by reference, not copied, so changes to the caller's arrays show through.
   */
  public final String[] tokens;
  public final int[] languageIds;
  public final InputType[] inputTypes;
  /** Whether every segment matched its words in full, rather than as a completion. */
  public final boolean isFullMatch;

  public ConvertedComposingText(String text, String[] tokens, int[] languageIds,
      InputType[] inputTypes, boolean isFullMatch) {
    this.text = text;
    this.tokens = tokens;
    this.languageIds = languageIds;
    this.inputTypes = inputTypes;
    this.isFullMatch = isFullMatch;
  }
}
