/*
 * Pages the decoder's current response out to the candidate list. requestCandidates remembers
 * which response it last paged and how far it got, and starts over whenever a different response
 * object appears.
 */
package com.google.android.apps.inputmethod.hindi.ime;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import com.google.android.apps.inputmethod.libs.t13n.DecoderFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The Hindi transliteration IME: Roman keystrokes are decoded into Devanagari candidates.
 */
public class HindiT13nIme extends HindiIme {

  /** The response the pages below were taken from, and how many of its candidates were given. */
  private List shownResponse;
  private int shownCount;

  /**
   * Decodes the whole composing string, with no text around it.
   */
  @Override
  public HindiDecoder createDecoder() {
    return new HindiDecoder(DecoderFactory.DecodingMethod.DEFAULT, 0, 0);
  }

  /**
   * Gives the next page of the current response. The first page makes the top candidate the
   * current one and shows it as the composing text, so that space or enter commits it.
   */
  @Override
  public void requestCandidates(int limit) {
    // Identity, not equality, is compared, so a new decode restarts at the first page even if its
    // candidates look the same.
    if (shownResponse != mCurrentResponse) {
      shownResponse = mCurrentResponse;
      shownCount = 0;
    }
    int size = mCurrentResponse.size();
    int start = Math.min(shownCount, size);
    // With 25 candidates and limit 10, successive calls give 0-10, 10-20, then 20-25 with no more;
    // a further call yields an empty page.
    shownCount = Math.min(start + limit, size);
    Candidate top = null;
    if (start == 0 && shownCount > 0) {
      top = (Candidate) mCurrentResponse.get(0);
      mCurrentCandidate = top;
      mImeDelegate.setComposingText(top.text);
    }
    // The page is copied because subList is a view backed by the response list.
    mImeDelegate.appendTextCandidates(
        new ArrayList<Candidate>(mCurrentResponse.subList(start, shownCount)), top,
        shownCount < size);
  }
}
