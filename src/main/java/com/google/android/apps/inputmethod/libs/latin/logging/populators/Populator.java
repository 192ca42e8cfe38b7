package com.google.android.apps.inputmethod.libs.latin.logging.populators;

import unnamed.SuggestionMetadata;

/**
 * Interface for metadata populators.
 *
 */
public interface Populator {

  /**
   * Maximum number of suggestion candidates to add to the suggestion metadata.
   */
  int MAX_NUM_CANDIDATES_TO_POPULATE_METADATA = 5;

  /** Populates the given Entry object with additional metadata. */
  void populate(SuggestionMetadata.Entry builder);
}
