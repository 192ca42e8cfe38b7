/*
 * Extends Keyboard to find a candidates view in each keyboard view it builds and to page text
 * candidates into the header's. When the IME reports new candidates, textCandidatesUpdated clears
 * the header and asks for a first page of five. appendTextCandidates shows each page and records
 * whether more exist, and the paging key with code -10016 asks for the next one.
 * moreTextCandidates is the state these three methods share.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardViewDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.NonAppendableCandidatesHolder;

import java.util.List;

/**
 * A keyboard of the prime keyboard type whose views may hold a candidates view; subclasses show
 * candidates in it. The one in the header view shows the IME's text candidates a page at a time.
 */
public class PrimeKeyboard extends Keyboard {
  /** How many text candidates are asked of the IME for a page of the header. */
  private static final int TEXT_CANDIDATES_PER_PAGE = 5;

  /** The candidates view of the keyboard's views other than the header, or null when none. */
  public NonAppendableCandidatesHolder candidateView;
  /** The candidates view of the header view, or null when it has none. */
  public NonAppendableCandidatesHolder textCandidatesView;
  /** Whether the IME holds text candidates past the page shown. */
  private boolean moreTextCandidates;

  @Override
  public void onKeyboardViewReady(SoftKeyboardView keyboardView, KeyboardViewDef viewDef) {
    // Only the first holder found in the view tree is taken. A view without one leaves both fields
    // as they were, and a later non-header view with a holder replaces the earlier candidateView.
    super.onKeyboardViewReady(keyboardView, viewDef);
    NonAppendableCandidatesHolder holder = findCandidatesHolder(keyboardView);
    if (holder != null && viewDef.type == KeyboardViewDef.Type.HEADER) {
      textCandidatesView = holder;
    } else if (holder != null) {
      candidateView = holder;
    }
  }

  /** Called when a view of the definition has been discarded: its candidates view goes too. */
  @Override
  public void onKeyboardViewDefined(KeyboardViewDef viewDef) {
    super.onKeyboardViewDefined(viewDef);
    // Any view type other than the header clears candidateView, even one that never held it.
    if (viewDef.type == KeyboardViewDef.Type.HEADER) {
      textCandidatesView = null;
    } else {
      candidateView = null;
    }
  }

  /** Clears the candidates shown and, when the IME has new ones, asks for their first page. */
  @Override
  public void textCandidatesUpdated(boolean expectingMore) {
    // Reset first, so the paging key does nothing until a page arrives saying that more exist.
    moreTextCandidates = false;
    if (textCandidatesView != null) {
      textCandidatesView.clearCandidates();
    }
    // Without more candidates, or without a delegate to ask, the header stays empty.
    if (expectingMore && keyboardDelegate != null) {
      keyboardDelegate.requestCandidates(TEXT_CANDIDATES_PER_PAGE);
    }
  }

  /**
   * Shows the page the IME gives in place of the one before, with its current candidate marked;
   * the IME is told the candidate the keyboard highlights, which space then commits.
   */
  @Override
  public void appendTextCandidates(List<Candidate> candidates, Candidate composition,
      boolean expectingMore) {
    moreTextCandidates = expectingMore;
    if (textCandidatesView != null) {
      textCandidatesView.putCandidates(candidates);
      // With no composition, nothing is marked and the IME is not told of a selection.
      if (composition != null) {
        textCandidatesView.selectCandidate(composition);
        keyboardDelegate.selectTextCandidate(composition, false);
      }
    }
  }

  /** -10016 asks the IME for the next page of text candidates, while it has more. */
  @Override
  public boolean consumeEvent(Event event) {
    KeyData keyData = event.getKeyData();
    if (keyData != null && keyData.keyCode == -10016) {
      if (moreTextCandidates) {
        keyboardDelegate.requestCandidates(TEXT_CANDIDATES_PER_PAGE);
      }
      // The key is consumed even on the last page, so the base keyboard never sees it.
      return true;
    }
    return super.consumeEvent(event);
  }

  /**
   * Searches depth-first in child order: the view itself wins, then the first holder inside the
   * first child that has one; the result is null when the tree has none.
   */
  private static NonAppendableCandidatesHolder findCandidatesHolder(View view) {
    if (view instanceof NonAppendableCandidatesHolder) {
      return (NonAppendableCandidatesHolder) view;
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        NonAppendableCandidatesHolder holder = findCandidatesHolder(group.getChildAt(i));
        if (holder != null) {
          return holder;
        }
      }
    }
    return null;
  }
}
