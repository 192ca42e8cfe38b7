/*
 * Tracks one scrub over the text before the cursor: setRange starts it, setCursor moves the
 * selection start through the editor, getText reports the passed text and clear ends it. The text
 * is read once per scrub, on the first setCursor, and offset mirrors how far the selection start
 * has moved so each call sends only the difference.
 */
package unnamed;

import android.util.Pair;

import com.google.android.apps.inputmethod.libs.framework.core.IImeDelegate;

/**
 * Scrub-delete over the text before the cursor: a scrub position (characters from where the scrub
 * started, negative to the left) selects the text it passed, which is then deleted or given back.
 */
public final class TextHelper {
  /** Longest text read before the cursor. */
  private static final int MAX_TEXT = 1000;

  /** The editor gave no text before the cursor, so nothing can be selected. */
  public boolean hidden;
  private final IImeDelegate delegate;
  /** The text before the cursor when the scrub started; null until read. */
  private CharSequence before;
  /** The selection start, in characters from the cursor (0 or less). */
  private int offset;

  public TextHelper(IImeDelegate delegate) {
    this.delegate = delegate;
  }

  /** Starts a scrub with the selection start already applied, e.g. (0, 0). */
  public void setRange(Pair<Integer, Integer> range) {
    before = null;
    offset = range.first;
  }

  /** Moves the selection start to the scrub position; returns whether it moved. */
  public boolean setCursor(int position) {
    if (before == null) {
      // At most MAX_TEXT characters are read, so a scrub can't reach further left than that.
      before = delegate.getTextBeforeCursor(MAX_TEXT, 0);
      hidden = before == null;
    }
    // Clamped to between -length and 0: with 5 characters before the cursor, position -8 gives -5
    // and position 3 gives 0; with no text it stays 0.
    int newOffset = hidden ? 0 : Math.max(-before.length(), Math.min(0, position));
    if (newOffset == offset) {
      return false;
    }
    // Only the change is sent, e.g. moving from -2 to -5 shifts the start by -3.
    delegate.offsetSelection(newOffset - offset, 0);
    offset = newOffset;
    return true;
  }

  /** The text between the scrub position and the cursor. */
  public CharSequence getText(int position) {
    // Before the first setCursor of a scrub there is no text yet, so this is empty.
    if (before == null || hidden) {
      return "";
    }
    // Same clamp as setCursor: position -3 over "hello" starts at 2 and returns "llo".
    int start = before.length() + Math.max(-before.length(), Math.min(0, position));
    return before.subSequence(start, before.length());
  }

  /** Forgets the scrub: the next one reads the text again. */
  public void clear() {
    before = null;
    offset = 0;
  }
}
