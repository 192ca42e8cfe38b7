/*
 * Wraps the current InputConnection and a SelectionChangeTracker so the keyboard can tell its own
 * edits from outside ones. setEditorInfo must run first for each editor: it empties the tracker's
 * records and seeds a single record from the editor's initial selection, and that record becomes
 * confirmed. Edits such as commitTextInternal append predicted records before they act, and
 * onUpdateSelection matches each reported selection against those records, either trimming the
 * older ones or resetting the history. The static helpers send key events, delete text and set
 * composing text directly on a given connection.
 */
package unnamed;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.google.android.apps.inputmethod.libs.framework.core.GoogleInputMethodService;
import com.google.android.apps.inputmethod.libs.framework.core.InputConnectionProvider;
import com.google.android.apps.inputmethod.libs.framework.core.SelectionChangeTracker;

import java.util.LinkedList;

/**
 * The editor the keyboard types into, with the selection and composing region the keyboard
 * expects it to have after its own edits. Each edit of the keyboard adds its predicted state to
 * the selection tracker; when the editor reports a selection that one of those states predicted,
 * the change is the keyboard's own, and any other report is a change by the user or the app.
 */
public final class TrackedInputConnection {
  public static final ExtractedTextRequest EXTRACT_REQUEST = new ExtractedTextRequest();

  public final InputConnectionProvider connectionProvider;
  /**
   * Its records list is the prediction history, oldest first; after a match in onUpdateSelection,
   * confirmed is at its head.
   */
  public final SelectionChangeTracker selectionTracker;
  /** Receives the meta state a character's key needs, from {@link KeyCodeUtils#getKeyCodeForChar}. */
  public final int[] metaKeyCodes = new int[1];
  private EditorInfo editorInfo;
  /** The record of the state the editor last confirmed; it heads the tracker's history. */
  private SelectionChangeRecord confirmed;

  public TrackedInputConnection(InputConnectionProvider connectionProvider,
      GoogleInputMethodService service) {
    this.connectionProvider = connectionProvider;
    this.selectionTracker = new SelectionChangeTracker(service);
  }

  public InputConnection getConnection() {
    // Null when no editor is bound; every instance method here that fetches the connection checks
    // for that.
    return connectionProvider.getCurrentInputConnection();
  }

  public EditorInfo getEditorInfo() {
    return editorInfo;
  }

  /** Starts tracking a new editor from the selection it starts with; nothing is composing. */
  public void setEditorInfo(EditorInfo editorInfo) {
    this.editorInfo = editorInfo;
    LinkedList<SelectionChangeRecord> records = selectionTracker.records;
    // The old predictions belong to the previous editor, so every record is recycled before the
    // new one is seeded.
    while (!records.isEmpty()) {
      records.removeFirst().recycle();
    }
    // A negative initial selection is read as 0. For example, initialSelStart 7 and initialSelEnd
    // 3 give a record that ends at 7 with length 4.
    int start = editorInfo != null ? Math.max(0, editorInfo.initialSelStart) : 0;
    int end = editorInfo != null ? Math.max(0, editorInfo.initialSelEnd) : 0;
    // Closes any open batch, so that a later match in onUpdateSelection can notify the service
    // again.
    selectionTracker.batchDepth = 0;
    selectionTracker.update(SelectionChangeTracker.Reason.OTHER, Math.max(start, end),
        Math.abs(end - start), 0, 0);
    // Relies on update having appended a record, because getLast throws on an empty list.
    confirmed = records.getLast();
  }

  /**
   * Takes the editor's report of its selection. A state the keyboard predicted drops the older
   * predictions and, once no later edit is pending, tells the service the keyboard's change has
   * landed; any other state replaces the history and tells the service of an outside change.
   */
  public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
      int candidatesStart, int candidatesEnd) {
    // Normalises a reversed selection, so (8, 5) and (5, 8) both give start 5 and end 8.
    int start = Math.min(newSelStart, newSelEnd);
    int end = Math.max(newSelStart, newSelEnd);
    // A candidatesStart below 0 means nothing is composing, and then the composing length and
    // offset are both 0.
    int composingLength = candidatesStart >= 0 ? candidatesEnd - candidatesStart : 0;
    // The offset runs from the composing start to the selection start. For example, candidates
    // 2..5 with the cursor at 5 give length 3 and offset 3.
    int composingOffset = candidatesStart >= 0 ? start - candidatesStart : 0;
    LinkedList<SelectionChangeRecord> records = selectionTracker.records;
    for (int i = 0; i < records.size(); i++) {
      SelectionChangeRecord record = records.get(i);
      // A record matches on end, length and composing length; the offset is compared only when
      // something is composing.
      if (record.selectionEnd == end && record.selectionLength == end - start
          && record.composingLength == composingLength
          && (composingLength == 0 || record.composingOffset == composingOffset)) {
        // A repeat of the state already confirmed changes nothing and notifies no one.
        if (record == confirmed) {
          return;
        }
        // Drops the i records older than the match, which leaves the match at the head; a match at
        // index 2, for example, recycles two records.
        for (; i > 0; i--) {
          records.removeFirst().recycle();
        }
        confirmed = record;
        // The keyboard's edit is reported as landed only when no later prediction remains and no
        // batch is open; otherwise the service hears nothing yet.
        if (records.size() == 1 && selectionTracker.batchDepth == 0) {
          selectionTracker.delegate.onSelectionChanged(
              SelectionChangeTracker.Reason.IME, start, end, composingLength, true);
        }
        return;
      }
    }
    // No record predicted this state, so the change came from outside: the history is discarded
    // and reseeded from what the editor reports.
    while (!records.isEmpty()) {
      records.removeFirst().recycle();
    }
    selectionTracker.update(SelectionChangeTracker.Reason.OTHER, end, end - start,
        composingLength, composingOffset);
    // The same precondition as in setEditorInfo applies: update must have added a record.
    confirmed = records.getLast();
    selectionTracker.delegate.onSelectionChanged(
        SelectionChangeTracker.Reason.OTHER, start, end, composingLength, true);
  }

  /** Commits text as the keyboard's own edit. */
  public void commitTextInternal(CharSequence text, int newCursorPosition) {
    InputConnection connection = getConnection();
    // With no connection nothing is predicted either, which keeps the history in step with the
    // editor.
    if (connection != null) {
      // The prediction is recorded before the commit, so a matching record already exists when the
      // editor reports the resulting selection.
      selectionTracker.updateForCommit(text, newCursorPosition);
      connection.commitText(text, newCursorPosition);
    }
  }

  public CharSequence getTextBefore(int length, int flags) {
    InputConnection connection = getConnection();
    // Null when no editor is bound.
    return connection != null ? connection.getTextBeforeCursor(length, flags) : null;
  }

  public CharSequence getTextAfter(int length, int flags) {
    InputConnection connection = getConnection();
    return connection != null ? connection.getTextAfterCursor(length, flags) : null;
  }

  /** Sends a key down with {@code downMetaState}, then its key up with {@code upMetaState}. */
  public void sendKeyEvent(InputConnection connection, int keyCode, int downMetaState,
      int upMetaState) {
    long time = SystemClock.uptimeMillis();
    // Both events are flagged as coming from a soft keyboard and as keeping touch mode, and both
    // come from the virtual keyboard device.
    int flags = KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE;
    connection.sendKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_DOWN, keyCode, 0,
        downMetaState, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, flags));
    // The up event reuses the down time as its downTime, so the two events read as one press; its
    // own event time is taken afresh.
    connection.sendKeyEvent(new KeyEvent(time, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP,
        keyCode, 0, upMetaState, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, flags));
  }

  /**
   * Asks the editor to report the cursor's position on screen ({@code active}, and on every
   * change while {@code monitor}), or to stop; returns whether the editor does.
   */
  public boolean updateInputState(boolean active, boolean monitor) {
    InputConnection connection = getConnection();
    // Mode 0 when inactive is what stops the cursor updates.
    int mode = !active ? 0 : InputConnection.CURSOR_UPDATE_IMMEDIATE
        | (monitor ? InputConnection.CURSOR_UPDATE_MONITOR : 0);
    // Returns false without a connection and calls nothing in that case.
    return connection != null && connection.requestCursorUpdates(mode);
  }

  /**
   * Whether the key of a typed digit is sent as key events rather than committed text, as apps
   * that read digit keys (dialers, calculators) expect.
   */
  public static boolean canSendAsKeyEvent(int keyCode, CharSequence text) {
    // Only a single digit that matches its key code qualifies: KEYCODE_4 with text "4" passes
    // because '0' + 4 is '4', while KEYCODE_4 with "5" or "42" does not.
    return text.length() == 1 && keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9
        && text.charAt(0) == '0' + keyCode - KeyEvent.KEYCODE_0;
  }

  /** Deletes the text between {@code start} and {@code end}, leaving the cursor there. */
  public static void deleteSelection(int start, int end, InputConnection connection) {
    // The cursor is moved to end first, so deleting end - start characters before it removes
    // exactly that range; for example, start 2 and end 6 deletes 4 characters and leaves the
    // cursor at 2.
    connection.setSelection(end, end);
    connection.deleteSurroundingText(end - start, 0);
  }

  /**
   * Makes {@code composingText} before the cursor at {@code cursor} and {@code composingTextAfter}
   * after it the editor's composing region, or finishes composing when both are empty.
   */
  public static void applyComposingText(InputConnection connection, CharSequence composingText,
      CharSequence composingTextAfter, int cursor) {
    if (TextUtils.isEmpty(composingText) && TextUtils.isEmpty(composingTextAfter)) {
      connection.finishComposingText();
      return;
    }
    // Sets both parts as one composing region with the cursor after it. For example, "ab" and "cd"
    // at cursor 10 first put the cursor at 14.
    connection.setComposingText(TextUtils.concat(composingText, composingTextAfter), 1);
    // composingTextAfter is dereferenced here, so it must not be null whenever either text is
    // non-empty; nonNull turns a null text into an empty one.
    if (composingTextAfter.length() > 0) {
      // Moves the cursor back to the point between the two parts, 10 + 2 = 12 in the example
      // above.
      int position = cursor + composingText.length();
      connection.setSelection(position, position);
    }
  }

  public static CharSequence nonNull(CharSequence text) {
    return text != null ? text : "";
  }
}
