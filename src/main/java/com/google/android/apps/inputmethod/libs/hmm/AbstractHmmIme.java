/*
 * Ties an HMM engine wrapper to the IME lifecycle. The wrapper is created on initialize, reset on
 * every activation and every commit, refreshed when the factory reports changed mutable data, and
 * closed on close. Text candidates arrive as an iterator and are handed to the delegate in pages
 * by requestCandidates. Each page marks the first candidate the engine both accepts and
 * highlights. Whether candidates remain decides whether this IME claims every event.
 */
package com.google.android.apps.inputmethod.libs.hmm;

import android.content.Context;
import android.view.inputmethod.EditorInfo;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.IImeDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;
import com.google.android.apps.inputmethod.libs.framework.ime.AbstractIme;
import com.google.android.apps.inputmethod.libs.framework.ime.IAsyncImeHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the IMEs that decode with an HMM engine: keeps the engine wrapper, the candidates
 * handed out page by page, and the composing text shown, and refreshes the engine when its
 * factory's mutable dictionaries change.
 */
public abstract class AbstractHmmIme extends AbstractIme
    implements IAsyncImeHelper, AbstractHmmEngineFactory.OnMutableDataChangedListener {
  /**
   * Created by createHmmEngineWrapper during initialize, so subclasses can swap in another
   * wrapper.
   */
  protected IHmmEngineWrapper mHmmEngineWrapper;

  /** The candidates not handed out yet, or null. */
  private Iterator<Candidate> textCandidates;
  /**
   * Caches hasNext() of the latest iterator, so checking for candidates never advances it.
   */
  private boolean hasTextCandidates;

  @Override
  public void initialize(Context context, ImeDef imeDef, IImeDelegate imeDelegate) {
    super.initialize(context, imeDef, imeDelegate);
    // Created after super.initialize, so createEngine can use whatever that sets up.
    mHmmEngineWrapper = createHmmEngineWrapper();
    // Paired with the unregister call in close.
    getHmmEngineFactory().registerMutableDataChangedListener(this);
  }

  /** The engine the IME decodes with. */
  protected abstract HmmEngineInterface createEngine();

  protected abstract AbstractHmmEngineFactory getHmmEngineFactory();

  protected IHmmEngineWrapper createHmmEngineWrapper() {
    return new HmmEngineWrapper(createEngine());
  }

  @Override
  public void onMutableDataChanged() {
    mHmmEngineWrapper.refreshData();
  }

  /**
   * The words learned while the IME was open are saved to the dictionaries' files, in the
   * background and at most every few hours.
   */
  @Override
  public void close() {
    // Unregistered before the wrapper closes, so no refresh can reach a closed wrapper.
    getHmmEngineFactory().unregisterMutableDataChangedListener(this);
    SaveDictionaryTask.launchTaskIfNeeded(mContext, getHmmEngineFactory());
    mHmmEngineWrapper.close();
    super.close();
  }

  @Override
  public void onActivate(EditorInfo editorInfo) {
    super.onActivate(editorInfo);
    // Each activation starts with no composition, no candidates and empty composing text.
    resetInternalStates();
  }

  @Override
  public boolean isComposing() {
    return mHmmEngineWrapper.isComposing();
  }

  /** A key to decode goes to the IME, and so does any key while candidates show. */
  @Override
  public boolean shouldHandle(Event event) {
    KeyData keyData = event.getKeyData();
    // While candidates are shown, even keys that are not decode keys come here, as long as
    // hasTextCandidates is still true.
    return (keyData != null && keyData.intention == KeyData.Intention.DECODE)
        || hasTextCandidates();
  }

  protected boolean hasTextCandidates() {
    return hasTextCandidates;
  }

  /** Shows the given candidates, or none for null; they are handed out by requestCandidates. */
  protected void updateTextCandidates(Iterator<Candidate> candidates) {
    textCandidates = candidates;
    // An iterator with nothing left counts the same as null, and the delegate is told there are no
    // candidates.
    hasTextCandidates = candidates != null && candidates.hasNext();
    mImeDelegate.textCandidatesUpdated(hasTextCandidates);
  }

  @Override
  public void requestCandidates(int limit) {
    List<Candidate> page = new ArrayList<Candidate>();
    Candidate current = null;
    // Stops at the limit, at the iterator's end, or at once if there are no candidates. Seven
    // candidates with limit 5 give a page of 5, then a page of 2.
    while (textCandidates != null && page.size() < limit && textCandidates.hasNext()) {
      Candidate candidate = textCandidates.next();
      // Only the first candidate on this page that is valid and highlighted becomes current. A
      // page with none passes null.
      if (current == null && mHmmEngineWrapper.isValidCandidate(candidate)
          && mHmmEngineWrapper.isCandidateHighlighted(candidate)) {
        current = candidate;
      }
      page.add(candidate);
    }
    // The last argument says whether more remain: true after the first page of 5 above, false
    // after the page of 2.
    mImeDelegate.appendTextCandidates(page, current,
        textCandidates != null && textCandidates.hasNext());
  }

  protected void updateReadingTextCandidates(List<Candidate> candidates) {
    mImeDelegate.setReadingTextCandidates(candidates);
  }

  protected void updateComposingText(CharSequence text) {
    mImeDelegate.setComposingText(text);
  }

  protected void commitText(String text) {
    mImeDelegate.commitText(text);
  }

  /**
   * Commits before resetting, so the text comes from the composition being dropped.
   */
  protected void commitTextAndResetInternalStates(String text) {
    commitText(text);
    resetInternalStates();
  }

  /** Drops the composition: the engine's input, the candidates and the composing text. */
  protected void resetInternalStates() {
    // The engine is reset before the views are cleared. An override of onResetInternalStates that
    // skips super leaves the old candidates and composing text on screen.
    mHmmEngineWrapper.reset();
    onResetInternalStates();
  }

  protected void onResetInternalStates() {
    updateTextCandidates(null);
    updateComposingText("");
  }
}
