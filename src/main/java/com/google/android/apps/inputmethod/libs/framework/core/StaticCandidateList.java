package com.google.android.apps.inputmethod.libs.framework.core;

import java.util.ArrayList;

/**
 * An ArrayList of Candidate instances. It is only intended to provide a more
 * convenient way to get a static list of candidates, rather than providing a
 * more-convenient general-purpose ArrayList.
 */
public class StaticCandidateList extends ArrayList<Candidate> {
  /**
   * Fixed at construction, so every add call on one list places the texts in the same Candidate
   * argument.
   */
  private final boolean recommendation;

  public StaticCandidateList() {
    super();
    recommendation = false;
  }

  public StaticCandidateList(String[] candidateTexts) {
    this(candidateTexts, false);
  }

  public StaticCandidateList(String[] candidateTexts, boolean recommendation) {
    super();
    this.recommendation = recommendation;
    add(candidateTexts);
  }

  /**
   * Adds the given candidate texts to this StaticCandidateList. All candidates
   * added this way will have the type RECOMMENDATION.
   *
   * @param candidateTexts A list of texts to treat as candidates, in order.
   */
  public void add(String[] candidateTexts) {
    ensureCapacity(size() + candidateTexts.length);
    for (String candidateText : candidateTexts) {
      // Every candidate gets type RECOMMENDATION; the flag only picks which of the first two
      // arguments holds the text, and the other is null.
      add(
          new Candidate(
              recommendation ? null : candidateText,
              recommendation ? candidateText : null,
              Candidate.Type.RECOMMENDATION,
              null));
    }
  }
}
