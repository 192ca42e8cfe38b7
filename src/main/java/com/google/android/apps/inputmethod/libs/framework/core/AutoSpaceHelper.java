package com.google.android.apps.inputmethod.libs.framework.core;

import android.text.TextUtils;

/**
 * Manages the space auto append/prepend on/off and operation for
 * auto append/prepend space.
 */
public final class AutoSpaceHelper {

  public interface Delegate {
    public boolean shouldAppendAutoSpace(char data);

    public default boolean shouldPrependAutoSpace(char data) { return Character.isLetterOrDigit(data); }
  }

  /** Should append the text for immediate commit. */
  public boolean autoSpacePending;

  public boolean autoSpaceEnabled;

  /**
   * Stores the auto inserted text, which is compared with the text before
   * the cursor before a space is committed.
   */
  public final StringBuilder insertedText = new StringBuilder();

  private IImeDelegate imeDelegate;

  private Delegate delegate;

  public AutoSpaceHelper(IImeDelegate aImeDelegate, Delegate pDelegate) {
    this.imeDelegate = aImeDelegate;
    this.delegate = pDelegate;
  }

  /**
   * A space is pending after any commit; typed {@code chars} (punctuation) go before it, any other
   * character gets it before itself.
   */
  public AutoSpaceHelper(IImeDelegate aImeDelegate, final String chars) {
    this(aImeDelegate, new Delegate() {
      @Override
      public boolean shouldAppendAutoSpace(char data) {
        return true;
      }

      @Override
      public boolean shouldPrependAutoSpace(char data) {
        return chars.indexOf(data) < 0;
      }
    });
  }

  /** After a candidate is committed, a space is pending if its last character asks for one. */
  public void onCandidateCommitted(CharSequence text) {
    reset();
    if (!TextUtils.isEmpty(text) && shouldAppendAutoSpace(text)) {
      autoSpacePending = true;
      insertedText.append(text);
    }
  }

  /** A new composition starts: the pending space goes before it. */
  public void onStartComposing() {
    commitAutoSpace();
  }

  /**
   * A key the IME left: a character that does not take the space before it (punctuation) is
   * committed at once and the space stays pending after it; any other key commits the space.
   * Returns whether the key was consumed.
   */
  public boolean handle(KeyData keyData) {
    if (!autoSpacePending || !(keyData.data instanceof String)
        || ((String) keyData.data).length() != 1) {
      reset();
      return false;
    }
    String text = (String) keyData.data;
    char c = text.charAt(0);
    if (Character.isWhitespace(c)) {
      // A typed space takes the place of the pending one.
      reset();
      return false;
    }
    if (delegate.shouldPrependAutoSpace(c)) {
      commitAutoSpace();
      return false;
    }
    imeDelegate.commitText(text, false, 1);
    insertedText.append(text);
    if (!delegate.shouldAppendAutoSpace(c)) {
      reset();
    }
    return true;
  }

  /** A selection change the IME did not make drops the pending space. */
  public void onSelectionChanged(SelectionChangeTracker.Reason reason) {
    if (reason != SelectionChangeTracker.Reason.IME) {
      reset();
    }
  }

  /** Whether a space is pending, so the text before the cursor is about to change. */
  public boolean hasAutoSpaceSupport() {
    return autoSpacePending;
  }

  /** Checks the given sequence is should be appended auto space. */
  public boolean shouldAppendAutoSpace(CharSequence sequence) {
    // Only the last character decides; an empty sequence never gets an auto space.
    final int length = sequence.length();
    if (length != 0) {
      final char c = sequence.subSequence(length - 1, length).charAt(0);
      return delegate.shouldAppendAutoSpace(c);
    }

    return false;
  }

  /**
   * Commits the pending auto space.
   * We try to obtain the inserted text before the cursor first, and compare it
   * with the snapshotting auto spaced inserted text. If equals, append a space to
   * current input.
   */
  public void commitAutoSpace() {
    if (autoSpacePending) {
      final int N = insertedText.length();
      // The space is committed only if the text before the cursor still equals the recorded
      // inserted text, so no space is added after the user has edited or moved the cursor.
      CharSequence cs = imeDelegate.getTextBeforeCursor(N, 0);
      if ((cs != null) && cs.toString().equals(insertedText.toString())) {
        imeDelegate.commitText(" ", false, 1);
      }
      // State is cleared whether or not the space was committed, so each pending space is tried
      // only once.
      reset();
    }
  }

  /** Clears the pending auto space and the inserted text. */
  public void reset() {
    autoSpacePending = false;
    insertedText.setLength(0);
  }
}
