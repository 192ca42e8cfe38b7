package com.android.inputmethod.latin;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AOSP LatinIME's WordComposer: the keys typed so far, each with the codes it may
 * stand for, the typed one first.
 */
public class WordComposer {
  final List<int[]> keys = new ArrayList<int[]>();

  /** Starts a new word. */
  public void reset() {
    keys.clear();
  }

  /** Adds a key: {@code codes} lists the typed code and the codes it may be read as. */
  public void add(int primaryCode, int[] codes) {
    // Unlike LatinIME, builds no typed word here.
    keys.add(codes == null || codes.length == 0 ? new int[] {primaryCode} : codes);
  }
}
