/*
 * Adapts the English HMM IME to a numeric keypad. T9 keys are expanded through T9KeyMapping into
 * letter key data and scores before reaching the engine. The payload "1" is swallowed, "0" acts as
 * a space, and a dedicated key shows a fixed symbol list. Token candidates appear as reading-text
 * candidates, and committing one fixes that token. Auto-space is allowed in every field.
 */
package com.google.android.apps.inputmethod.libs.english.ime;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.hmm.HmmEngineInterface;
import com.google.android.apps.inputmethod.libs.hmm.T9KeyMapping;

import java.util.Locale;
import java.util.regex.Pattern;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import unnamed.EnglishHmmEngineFactoryProvider;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.CustomizedKeycode;
import unnamed.KeyCodes;
import unnamed.SymbolIterable;

/**
 * {@link EnglishHmmIme} for T9 key input.
 */
public class EnglishT9HmmIme extends EnglishHmmIme {
  /**
   * Accepts one ASCII letter or a digit from 2 to 9; the payloads "1" and "0" are taken by handle
   * first.
   */
  private static final Pattern T9_KEY_PATTERN = Pattern.compile("[a-zA-Z2-9]");

  private static String[] SYMBOLS = {
    "@", ".", ",", "?", "!", "~", ":", ";", "'", "\"",
    "`", "#", "$", "%", "^", "&", "*", "(", ")", "-",
    "_", "=", "+", "/", "\\", "|", "[", "]", "{", "}",
    "<", ">",
  };

  /**
   * Shared by all instances and filled once by the static block below.
   */
  private static SymbolIterable symbolCandidates = new SymbolIterable();

  static {
    symbolCandidates.setSymbols(SYMBOLS);
  }

  @Override
  protected boolean isT9Input() {
    return true;
  }

  @Override
  protected boolean isAutoSpaceAllowed(EditorInfo pEditorInfo) {
    // Allowed in every field, so only the text-input check and the preference still decide
    // autoSpaceActive.
    return true;
  }

  @Override
  public boolean handle(Event inputEvent) {
    final KeyData keyData = inputEvent.keyDatas[0];
    final int keyCode = keyData.keyCode;

    // Any composition is finished before the symbols are shown; shouldHandle also accepts this key
    // so that it reaches this point.
    if (keyCode == CustomizedKeycode.SHOW_PUNCTUATION_CANDIDATES) {
      finishComposing();
      updateTextCandidates(symbolCandidates.iterator());
      return true;
    }
    // A space with no composition but visible candidates, such as the symbol list, clears them and
    // still passes the space on.
    if (keyCode == KeyEvent.KEYCODE_SPACE
        && !isComposing()
        && hasTextCandidates()) {
      updateTextCandidates(null);
      return false;
    }

    if (keyData.intention == KeyData.Intention.DECODE) {
      if (keyData.data instanceof String) {
        String payload = (String) keyData.data;
        // Only DECODE keys with these exact payloads are special; any other key goes to the base
        // handling.
        if ("1".equals(payload)) {
          // Consumes the key.
          return true;
        } else if ("0".equals(payload)) {
          // onSpace returns false in the base class, so after any composition is committed a space
          // is typed here.
          if (onSpace()) {
            // Handled by onSpace
          } else {
            commitText(" ");
          }
          return true;
        }
      }
    }
    return super.handle(inputEvent);
  }

  @Override
  protected boolean isLatinLetterKey(KeyData keyData) {
    return (keyData.data instanceof String
            && T9_KEY_PATTERN.matcher((String) keyData.data).matches());
  }

  @Override
  protected boolean inputKeyToEngine(Event inputEvent) {
    KeyData keyData = inputEvent.keyDatas[0];
    boolean input;
    // Mapped keys buffer only the first mapped character, upper-cased in Locale.US under shift,
    // while the engine gets all mapped keys with T9 scores.
    if (keyData.intention == KeyData.Intention.DECODE && T9KeyMapping.containsKey(keyData)) {
      KeyData[] mappedKeyData = T9KeyMapping.mapKeyData(keyData, false);
      if (KeyCodes.isShifted(inputEvent.metaKeyMask)) {
        composingBuffer.append(mappedKeyData[0].data.toString().toUpperCase(Locale.US));
      } else {
        composingBuffer.append(mappedKeyData[0].data);
      }
      float[] scores = T9KeyMapping.mapScores(keyData);
      input = mHmmEngineWrapper.input(mappedKeyData, scores, inputEvent.metaKeyMask);
      return input;
    } else {
      return super.inputKeyToEngine(inputEvent);
    }
  }

  @Override
  public void selectReadingTextCandidate(Candidate pCandidate, boolean commit) {
    // Ignored unless committing during a composition; the token is fixed and candidates refresh,
    // but the composition stays open.
    if (commit && isComposing()) {
      mHmmEngineWrapper.selectTokenCandidate(pCandidate);
      updateCandidates();
    }
  }

  @Override
  public boolean shouldHandle(Event inputEvent) {
    // Adds the symbol-list key to the keys this IME accepts.
    return super.shouldHandle(inputEvent)
        || (inputEvent.keyDatas[0].keyCode
            == CustomizedKeycode.SHOW_PUNCTUATION_CANDIDATES);
  }

  @Override
  protected HmmEngineInterface createEngine() {
    // Uses the T9 engine from the English provider in place of the regular engine.
    return EnglishHmmEngineFactoryProvider.getInstance(mContext).getT9Engine();
  }

}
