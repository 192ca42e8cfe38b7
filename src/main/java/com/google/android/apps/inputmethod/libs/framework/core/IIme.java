package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardGroupDef;

/**
 * An input method engine: turns the events of an {@link InputBundle}'s keyboards into text and
 * candidates, which it hands back through its {@link IImeDelegate}.
 */
public interface IIme {

  /** Called once after the IME is created, with its definition and delegate. */
  void initialize(Context context, ImeDef imeDef, IImeDelegate imeDelegate);

  /** Releases the IME; it is not used afterwards. */
  void close();

  /** Called when an editor starts input with this IME. */
  void onActivate(EditorInfo editorInfo);

  /** Called when the IME stops being used for the editor. */
  void onDeactivate();

  /** Handles an input event; returns {@code true} if it is consumed. */
  boolean handle(Event event);

  void onKeyboardActivated(KeyboardGroupDef.KeyboardType keyboardType, boolean animate);

  void onKeyboardStateChanged(long oldState, long newState);

  void onSelectionChanged(SelectionChangeTracker.Reason reason, int selStart, int selEnd,
      int composingSpanSize);

  /** Called after the selection moved, by the IME itself or otherwise ({@code reason}). */
  void onSelectionChanged(SelectionChangeTracker.Reason reason);

  void onCursorCapsModeChanged(int capsMode);

  boolean isAutoCapitalSupported();

  boolean canPredictShiftState();

  int predictKeyboardShiftState();

  void onDisplayCompletions(CompletionInfo[] completions);

  /** Asks for up to {@code limit} more text candidates. */
  void requestCandidates(int limit);

  void selectTextCandidate(Candidate candidate, boolean isDirectInput);

  void selectReadingTextCandidate(Candidate candidate, boolean isDirectInput);

  void deleteCandidate(Candidate candidate);

  /** Commits the current composition. */
  void finishComposing();

  /** Drops the current composition. */
  void abortComposing();

  /** Waits until pending work of the IME is done. */
  void waitForIdleSync();

  boolean canHandleVoiceTranscription();
}
