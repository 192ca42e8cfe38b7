package com.google.android.apps.inputmethod.libs.indic.ime;

import android.view.inputmethod.EditorInfo;

import com.google.android.apps.inputmethod.libs.framework.core.KeyData;

import java.util.Iterator;

import unnamed.CandidateIteratorWrapper;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.SelectionChangeTracker.Reason;

/**
 * Input method for Indic languages using Inscript layout. When a combining mark
 * is typed outside of composition right after a consonant, the Devanagari text
 * before the cursor is taken back into the composition. The keyboard state
 * follows whether the text before the cursor ends with a consonant.
 */
public abstract class IndicInscriptIme extends IndicIme {

  /**
   * Code point ranges that are taken back into the composition together with
   * the consonant before the cursor.
   */
  private static final int[] devanagariRanges = {
      0x0900, 0x097F, // Devanagari
      0xA8E0, 0xA8FB // Devanagari Extended
  };

  /**
   * The ranges of the Devanagari consonants.
   */
  private static final int[] consonantRanges = {
      0x0915, 0x0939, // Devanagari consonants
      0x0958, 0x095F  // Devanagari consonants with nukta
  };

  /**
   * The ranges of the combining marks that attach to a preceding consonant.
   */
  private static final int[] combiningMarkRanges = {
      0x0901, 0x0903, // Candrabindu, anusvara and visarga
      0x093C, 0x093C, // Nukta
      0x093E, 0x094D, // Dependent vowel signs and virama
      0x0953, 0x0954, // Grave and acute accents
      0x0962, 0x0963  // Vocalic L and LL vowel signs
  };

  private static final KeyData nullKeyData = new KeyData(-100000, null, null);

  // Whether the text before the cursor ends with a consonant
  private boolean endsWithConsonant;
  
  // The consonant the text before the cursor ends with, or 0
  private int lastCodePoint;
  
  private Iterator candidateIterator;

  @Override
  public void onActivate(EditorInfo info) {
    super.onActivate(info);
    // We need to know whether the text just before the cursor is a consonant so
    // we can show the corresponding keyboard
    updateFromText(mImeDelegate.getTextBeforeCursor(2, 0));
  }

  @Override
  public void updateImeDelegate() {
    updateComposingDisplay();
    candidateIterator =
            new CandidateIteratorWrapper(mHmmEngineWrapper.createCandidateIterator());
    updateTextCandidates(candidateIterator);
  }

  @Override
  protected boolean handleDelete(KeyData inputKey, int timestampNanos) {
    boolean success = super.handleDelete(inputKey, timestampNanos);
    if (success) {
      updateFromText(isComposing() ? composingText
          : mImeDelegate.getTextBeforeCursor(2, 0));
    }
    return success;
  }

  @Override
  protected boolean decodeInput(Event inputEvent) {
    KeyData inputKey;
    // A combining mark typed after a consonant outside of composition takes the
    // preceding Devanagari text back into the composition.
    if (!isComposing()) {
      inputKey = inputEvent.keyDatas[0];
      String inputLabel = (inputKey.data instanceof String) ? (String)inputKey.data : null;

      // Only single-char labels are checked; longer or missing labels get -1 and skip retaking.
      int inputCodePoint = (inputLabel != null && inputLabel.length() == 1)
                             ? inputLabel.codePointAt(0)
                             : -1;
      if (isInRanges(inputCodePoint, combiningMarkRanges)) {
        // A trailing nukta (0x93C) is skipped when looking for the consonant,
        // unless the input itself is a nukta.
        CharSequence before = mImeDelegate.getTextBeforeCursor(30, 0);
        // The nukta rule matters here: typing a nukta after "क़" still sees the nukta, but typing
        // a vowel sign sees the consonant behind it.
        int beforeCodePoint = findLastCodePoint(before, inputCodePoint);
        if (isInRanges(beforeCodePoint, consonantRanges)) {
          // Find the start of the Devanagari run that ends at the cursor.
          int lastCharIndex = before.length() - 1;
          int firstCharIndex;
          // Scans backward one char at a time; a run made only of Devanagari chars reaches index
          // -1, so after the increment the run starts at 0.
          for (firstCharIndex = lastCharIndex; firstCharIndex >= 0; firstCharIndex--) {
            int codePoint = Character.codePointAt(before, firstCharIndex);
            if (!isInRanges(codePoint, devanagariRanges)) {
              break;
            }
          }
          // The loop stops on the first char outside the Devanagari ranges (or at -1), so stepping
          // forward one gives the first char of the run.
          firstCharIndex++;
          CharSequence consonant = before.subSequence(firstCharIndex, lastCharIndex + 1);

          int count = consonant.length();

          // Removes the run from the committed text and puts it back as composing text, so the
          // engine can rebuild it together with the new mark.
          mImeDelegate.replaceText(count, 0, consonant, true);
          // The engine is reset before replaying the run so only the retaken text and the new key
          // are decoded.
          mHmmEngineWrapper.reset();
          inputOpenBrace();

          // Feed each character to the engine as a separate key.
          for (int i = 0; i < count; i++) {
            // Each UTF-16 char of the run becomes its own decode key; the cast keeps the payload a
            // char, not a String.
            singleKeyBuffer[0] = new KeyData(
                -10043, KeyData.Intention.DECODE, consonant.charAt(i));
            mHmmEngineWrapper.input(singleKeyBuffer, ZERO_WEIGHTS, 0);
          }

          inputCloseBrace();
        }
      }
    }
    // Always runs, whether or not text was retaken, so the typed mark is decoded after the
    // replayed run.
    super.decodeInput(inputEvent);
    // Refresh the keyboard state from the new composing text.
    updateFromText(composingText);
    return true;
  }

  @Override
  public void onSelectionChanged(Reason change) {
    super.onSelectionChanged(change);
    // Outside of composition the keyboard state follows the text before the cursor.
    if (!isComposing()) {
      if (autoSpaceHelper.hasAutoSpaceSupport()) {
        // With auto space support the consonant state is always cleared on a selection change
        // instead of reading the text.
        mImeDelegate.changeKeyboardState(562949953421312L, false);
        doSendKeyData(nullKeyData, 0);
      } else {
        updateFromText(mImeDelegate.getTextBeforeCursor(2, 0));
      }
    }
  }

  /**
   * Updates the lastCodePoint and endsWithConsonant fields from the given
   * text and applies them to the keyboard.
   * 
   * @param text the text to analyze
   */
  private void updateFromText(CharSequence text) {
    // Passing 0 means a trailing nukta is always skipped, so "क़" with a separate nukta still
    // counts as ending in a consonant.
    int codePoint = findLastCodePoint(text, 0);
    endsWithConsonant = isInRanges(codePoint, consonantRanges);
    lastCodePoint = endsWithConsonant ? codePoint : 0;

    applyComposingState();
  }

  /**
   * Sends the current consonant, if any, to the keyboard and sets the keyboard
   * state from the endsWithConsonant field.
   */
  public final void applyComposingState() {
    // The consonant is sent before the state change, and the null key only after clearing it, so
    // the keyboard never holds a stale consonant.
    if (endsWithConsonant) {
      doSendKeyData(new KeyData(
        -100000, null, lastCodePoint), 0);
    }
    mImeDelegate.changeKeyboardState(
        562949953421312L, endsWithConsonant);
    if (!endsWithConsonant) {
      doSendKeyData(nullKeyData, 0);
    }
  }
  
  /**
   * Returns the last code point of the text, or 0 if there is none. A trailing
   * nukta is skipped unless nextCodePoint is a nukta as well.
   */
  private int findLastCodePoint(CharSequence charSequence,
      int nextCodePoint) {
    int length = charSequence == null ? 0 : charSequence.length();
    int foundCodePoint = 0;
    // At most two trailing chars are examined, the last and the one before it, so only a single
    // trailing nukta can be skipped.
    for (int i = length - 1, j = length - 2; i >= 0 && i >= j; i--) {
      foundCodePoint = Character.codePointAt(charSequence, i);
      if (foundCodePoint == 0x093C) {
        if (nextCodePoint == 0x093C) {
          break;
        } else {
          // A trailing nukta is skipped unless the input is a nukta too.
          continue;
        }
      } else {
        break;
      }
    }
    // Returns 0 for null or empty text; if only a nukta is seen, that nukta is returned.
    return foundCodePoint;
  }

  private static boolean isInRanges(int key, int[] ranges) {
    boolean bResult = false;
    // Ranges hold inclusive pairs, start then end; -1 and 0 are in no range, so those sentinels
    // match nothing.
    for (int i = 0; i < ranges.length; i += 2) {
      if (key >= ranges[i] && key <= ranges[i + 1]) {
        bResult = true;
        break;
      }
    }
    return bResult;
  }
}
