package com.google.android.apps.inputmethod.libs.framework.core;

import java.util.LinkedList;

import unnamed.SelectionChangeRecord;

/**
 * Tracks selection/composing span change events as a history of records.
 */
public final class SelectionChangeTracker {
  public int initialSelectionStart;
  public int initialSelectionEnd;
  public int initialComposingStart;
  public int initialComposingEnd;

  /** True if the keyboard has committed text. False otherwise. */
  public boolean textCommitted;

  public boolean historyEnabled;

  /** When positive, the last record is discarded before a new one is added. */
  public int maxRecords;

  public int composingOffset;

  /** Nesting depth of the keyboard's batch edits. */
  public int batchDepth;

  /** The source that caused the selection change. */
  public static enum Reason {
    IME,
    DELETE,
    OTHER
  }

  /**
   * A history of selection change records. The elements are chronologically
   * ordered: first change -> last change.
   */
  public final LinkedList<SelectionChangeRecord> records =
      new LinkedList<SelectionChangeRecord>();

  /** Callback delegate to track selection span change events. */
  public static interface Delegate {
    void onSelectionChanged(Reason reason, int selectionStart, int selectionEnd,
        int composingStart, boolean candidatesUpdated);
  }
  public final Delegate delegate;

  public SelectionChangeTracker(Delegate delegate) {
    this.delegate = delegate;
  }

  /**
   * Updates the tracker when a keyboard activity results in a text commit.
   *
   * @param composition The committed text.
   * @param cursorPos The relative cursor position.
   */
  public final void updateForCommit(CharSequence composition, int cursorPos) {
    int selectionStart = getSelectionEnd();
    int selectionEnd = getSelectionLength();
    int composeStart = getComposingLength();
    int composeEnd = getComposingOffset();
    // Record collapsing a selection.
    if (selectionEnd != 0) {
      int collapseSelection = selectionStart - selectionEnd;
      update(Reason.IME, collapseSelection, 0, composeStart, composeEnd);
    }
    // Record the commit.
    // Evaluate and pre-calculate the number of characters to move from the
    // committed state to the selection.
    int nextPos = getSelectionEnd() + composition.length() - getComposingOffset();
    // For example, start 5, text length 3, composing end 0 and cursorPos 1 give nextPos 8;
    // cursorPos 0 gives 5-3 = 5, clamped at 0.
    if (cursorPos > 0) {
      nextPos += cursorPos - 1;
    } else {
      nextPos -= composition.length() - cursorPos;
      nextPos = Math.max(nextPos, 0);
    }
    textCommitted = true;
    update(Reason.IME, nextPos, 0, 0, 0);
  }

  /**
   * Creates a new span change record, reusing a pooled one when available, and
   * adds it to the history.
   *
   * @param reason The reason that caused the span change.
   * @param selectionEnd The index of the end of the selection (the cursor).
   * @param selectionLength The length of the selection before its end.
   * @param composingLength The length of the composition span.
   * @param composingOffset How far the composition span starts before the selection start.
   */
  public final void update(Reason reason, int selectionEnd, int selectionLength,
      int composingLength, int composingOffset) {
    // With maxRecords positive the history keeps replacing its newest record; pollLast on an empty
    // list returns null, in which case there is nothing to recycle.
    if (maxRecords > 0) {
      SelectionChangeRecord discardedRecord = records.pollLast();
      if (discardedRecord != null) {
        discardedRecord.recycle();
      }
    }
    SelectionChangeRecord record = SelectionChangeRecord.POOL.acquire();
    // The pool may be empty, in which case a fresh record is allocated.
    if (record == null) {
      record = new SelectionChangeRecord();
    }
    record.reason = reason;
    record.selectionEnd = selectionEnd;
    record.selectionLength = selectionLength;
    record.composingLength = composingLength;
    record.composingOffset = composingOffset;
    records.offer(record);
  }

  /**
   * With no records, the initial values set by the owner are reported.
   */
  public final int getSelectionEnd() {
    return records.isEmpty() ? initialSelectionEnd : records.getLast().selectionEnd;
  }

  public final int getSelectionLength() {
    return records.isEmpty()
        ? initialSelectionEnd - initialSelectionStart : records.getLast().selectionLength;
  }

  public final int getComposingLength() {
    return records.isEmpty()
        ? initialComposingEnd - initialComposingStart : records.getLast().composingLength;
  }

  public final int getComposingOffset() {
    return records.isEmpty()
        ? initialSelectionStart - initialComposingStart : records.getLast().composingOffset;
  }

  public final int getSelectionStart() {
    return getSelectionEnd() - getSelectionLength();
  }

  /**
   * For example, selection start 4 and composing offset 1 give a composing start of 3.
   */
  public final int getComposingStart() {
    return getSelectionStart() - getComposingOffset();
  }

  public final int getComposingEnd() {
    return getComposingStart() + getComposingLength();
  }
}
