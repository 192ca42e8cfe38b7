package com.google.android.apps.inputmethod.libs.framework.core;

/**
 * Manages the space auto append/prepend on/off and operation for
 * auto append/prepend space.
 */
public final class AutoSpaceHelper {

  public interface Delegate {
    public boolean shouldAppendAutoSpace(char data);

    public boolean shouldPrependAutoSpace(char data);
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

  /** Checks the given sequence is should be appended auto space. */
  public boolean shouldAppendAutoSpace2(CharSequence sequence) {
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
