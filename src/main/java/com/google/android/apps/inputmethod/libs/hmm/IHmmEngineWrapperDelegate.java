/*
 * Declares the callbacks an engine wrapper makes to its owner: text conversion and content
 * descriptions for candidates, an optional reading-text renderer, a filtered bulk-input handle
 * built from selected tokens, and edit notices coded 1 to 4.
 */
package com.google.android.apps.inputmethod.libs.hmm;

/**
 * Lets the owner of an {@link IHmmEngineWrapper} shape its candidates and hear of its edits.
 */
public interface IHmmEngineWrapperDelegate {

  /** The text shown for an engine candidate string. */
  String convertText(String text);

  String generateCandidateContentDescription(String text, String[] tokens);

  String generateReadingTextCandidateContentDescription(String text);

  /** Renders a candidate's reading text; null for none. */
  IHmmComposingTextRenderer getCandidateReadingTextRenderer();

  /** A bulk input made of the given selected tokens, as the engine's handle; 0 for none. */
  long getFilteredBulkInput(String[] selectedTokens);

  /** Called after an edit: 1 input, 2 separator, 3 candidate selection, 4 token selection. */
  void onEditOperation(int operation, int vertexIndex);
}
