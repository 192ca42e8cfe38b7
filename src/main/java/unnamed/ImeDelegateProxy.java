/*
 * Adapter that holds only an InputBundle and implements IImeDelegate by passing every call,
 * arguments unchanged, to the bundle method of the same name. It keeps no state of its own.
 * Ordering rules such as pairing beginBatchEdit with endBatchEdit are therefore whatever the
 * bundle requires. Return values such as the surrounding text and the metrics come straight from
 * the bundle.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.IImeDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.IMetrics;
import com.google.android.apps.inputmethod.libs.framework.core.IUserMetrics;
import com.google.android.apps.inputmethod.libs.framework.core.InputBundle;

import java.util.List;

/**
 * The delegate a bundle hands its IMEs: forwards each call to the bundle, so that an IME sees
 * only the IME side of it.
 */
public final class ImeDelegateProxy implements IImeDelegate {
  /**
   * Fixed at construction; every forwarded call goes to this one bundle, so a proxy never switches
   * bundles.
   */
  private final InputBundle bundle;

  public ImeDelegateProxy(InputBundle bundle) {
    this.bundle = bundle;
  }

  @Override
  public void sendEvent(Event event) {
    // The event goes to the bundle as is; nothing is filtered or copied here.
    bundle.sendEvent(event);
  }

  @Override
  public void textCandidatesUpdated(boolean expectingNew) {
    bundle.textCandidatesUpdated(expectingNew);
  }

  @Override
  public void setReadingTextCandidates(List<Candidate> candidates) {
    bundle.setReadingTextCandidates(candidates);
  }

  @Override
  public void setComposingText(CharSequence text, int newCursorPosition) {
    bundle.setComposingText(text, newCursorPosition);
  }

  @Override
  public void appendTextCandidates(List<Candidate> candidates, Candidate compositionCandidate,
      boolean force) {
    bundle.appendTextCandidates(candidates, compositionCandidate, force);
  }

  @Override
  public void replaceText(int beforeLength, int afterLength, CharSequence text,
      boolean forInlineCorrection) {
    bundle.replaceText(beforeLength, afterLength, text, forInlineCorrection);
  }

  @Override
  public void changeKeyboardState(long state, boolean enabled) {
    bundle.changeKeyboardState(state, enabled);
  }

  @Override
  public void commitText(CharSequence text, boolean isCorrection, int newCursorPosition) {
    bundle.commitText(text, isCorrection, newCursorPosition);
  }

  @Override
  public void finishComposingText() {
    bundle.finishComposingText();
  }

  @Override
  public void setComposingRegion(int beforeLength, int afterLength) {
    bundle.setComposingRegion(beforeLength, afterLength);
  }

  @Override
  public void offsetSelection(int startOffset, int endOffset) {
    bundle.offsetSelection(startOffset, endOffset);
  }

  @Override
  public CharSequence getTextBeforeCursor(int n, int flags) {
    // The text, null included, is whatever the bundle returns for these n and flags.
    return bundle.getTextBeforeCursor(n, flags);
  }

  @Override
  public CharSequence getTextAfterCursor(int n, int flags) {
    return bundle.getTextAfterCursor(n, flags);
  }

  @Override
  public IMetrics getMetrics() {
    return bundle.getMetrics();
  }

  @Override
  public IUserMetrics getUserMetrics() {
    return bundle.getUserMetrics();
  }

  @Override
  public void beginBatchEdit() {
    // Only forwarded; balancing it with endBatchEdit is left to the caller and the bundle.
    bundle.beginBatchEdit();
  }

  @Override
  public void endBatchEdit() {
    bundle.endBatchEdit();
  }

  @Override
  public void updateText(int beforeLength, int afterLength, CharSequence text,
      CharSequence correctedText, CharSequence textAfterCursor, CharSequence composingText,
      CharSequence composingTextAfter) {
    // All seven arguments are passed through in the same order, so a change to the bundle's
    // parameters must be mirrored here.
    bundle.updateText(beforeLength, afterLength, text, correctedText, textAfterCursor,
        composingText, composingTextAfter);
  }

  @Override
  public void hideTextViewHandles() {
    bundle.hideTextViewHandles();
  }

  @Override
  public void finishAsyncCall() {
    bundle.finishAsyncCall();
  }
}
