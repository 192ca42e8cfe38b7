package com.google.android.apps.inputmethod.libs.framework.ime;

import android.content.Context;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.IIme;
import com.google.android.apps.inputmethod.libs.framework.core.IImeDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.IMetrics;
import com.google.android.apps.inputmethod.libs.framework.core.IUserMetrics;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.SelectionChangeTracker;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardGroupDef;

import unnamed.EditorInfoUtils;
import unnamed.DeviceUtils;
import unnamed.ExperimentConfig;

/**
 * Base IME that keeps per-session flags, which are computed from the EditorInfo each time it is
 * activated.
 */
public abstract class AbstractIme implements IIme {
  public Context mContext;
  public ImeDef mImeDef;
  public IImeDelegate mImeDelegate;
  public IUserMetrics mUserMetrics;

  /** Client settings */
  public ExperimentConfig mPreferences;

  /** Indicates whether the client application's EditorInfo requests that we show suggestions. */
  public boolean mShouldShowSuggestions;

  /** Indicates whether auto correction should be enabled for this session. */
  public boolean mShouldEnableAutoCorrection;

  /** Indicates whether learning should be enabled for this session. */
  public boolean mShouldEnableLearning;

  /** Indicates the current cursor caps mode. */
  public int mCursorCapsMode;

  /** {@code True} if we are in extracted mode. */
  public boolean mIsFullscreenMode;

  /** Indicates whether app completions are forced on by the IME definition. */
  public boolean mForceDisplayAppCompletions;

  @Override
  public void initialize(Context context, ImeDef imeDef, IImeDelegate imeDelegate) {
    mContext = context;
    mImeDef = imeDef;
    mImeDelegate = imeDelegate;
    mUserMetrics = imeDelegate.getUserMetrics();
    mPreferences = ExperimentConfig.getInstance(context);
    mForceDisplayAppCompletions = mImeDef.config.getBoolean(
        2131689509, false);
  }

  @Override
  public void close() {
    /* do nothing */
  }

  @Override
  public void onActivate(EditorInfo editorInfo) {
    // Each flag is computed once per activation, and the final getters return the cached value
    // until the next activation.
    mShouldShowSuggestions = computeShouldShowSuggestions(editorInfo);
    mShouldEnableLearning = computeShouldEnableLearning(editorInfo);
    mShouldEnableAutoCorrection = computeShouldEnableAutoCorrection(editorInfo);
    // Caps mode goes back to zero on each activation until onCursorCapsModeChanged reports a new
    // mode.
    mCursorCapsMode = 0;
  }

  @Override
  public void onDeactivate() {
    /* do nothing */
  }

  /**
   * Returns {@code true} if we should show suggestions depending on the supplied EditorInfo.
   */
  public final boolean shouldShowSuggestions() {
    return mShouldShowSuggestions;
  }

  public boolean computeShouldShowSuggestions(EditorInfo editorInfo) {
    return EditorInfoUtils.shouldShowSuggestions(editorInfo);
  }

  /**
   * Returns {@code true} if we should enable learning depending on the supplied EditorInfo.
   */
  public final boolean shouldEnableLearning() {
    return mShouldEnableLearning;
  }

  public boolean computeShouldEnableLearning(EditorInfo editorInfo) {
    return DeviceUtils.shouldEnableLearning(editorInfo);
  }

  /**
   * Returns {@code true} if we should enable auto correction depending on the supplied EditorInfo.
   */
  public final boolean shouldEnableAutoCorrection() {
    return mShouldEnableAutoCorrection;
  }

  public boolean computeShouldEnableAutoCorrection(EditorInfo editorInfo) {
    return EditorInfoUtils.shouldEnableAutoCorrection(editorInfo);
  }

  /**
   * Returns the application metrics instance for this IME.
   */
  public IMetrics getMetrics() {
    return mImeDelegate.getMetrics();
  }

  /**
   * Called when a request is made to delete the specified candidate from the IME.
   */
  @Override
  public void deleteCandidate(Candidate candidate) {
    // Do nothing by default.
  }

  /**
   * Selects the given text candidate.
   *
   * @param candidate the candidate to select
   */
  @Override
  public void selectTextCandidate(Candidate candidate, boolean isPrediction) {
    // Do nothing by default.
  }

  /**
   * Selects the given reading text candidate.
   *
   * @param candidate the candidate to select
   */
  @Override
  public void selectReadingTextCandidate(Candidate candidate, boolean isPrediction) {
    // Do nothing by default.
  }

  @Override
  public void onSelectionChanged(SelectionChangeTracker.Reason reason,
      int newSelStart, int newSelEnd, int candidatesStart) {
    // If the selection has changed, and not by the IME itself,
    // cancel any current composition and get ready for a new one.
    if (reason != SelectionChangeTracker.Reason.IME
        && newSelStart + newSelEnd + candidatesStart > 0) {
      mImeDelegate.finishComposingText();
      abortComposing();
    }
    onSelectionChanged(reason);
  }

  @Override
  public void onSelectionChanged(SelectionChangeTracker.Reason reason) {
    // Do nothing by default.
  }

  /** Handles the event's first key: IMEs that only read keys override this form. */
  @Override
  public boolean handle(Event event) {
    return handle(event.getKeyData(), event.metaKeyMask);
  }

  public boolean handle(KeyData keyData, int metaState) {
    return false;
  }

  @Override
  public void waitForIdleSync() {
    // Do nothing by default.
  }

  @Override
  public void onKeyboardStateChanged(long oldKeyState, long newKeyState) {
    // Fullscreen mode is read from the new state.
    mIsFullscreenMode = ((0x4000000000000L & newKeyState) != 0);
  }

  @Override
  public void onKeyboardActivated(KeyboardGroupDef.KeyboardType keyboardType, boolean hasDistractor) {
    // Do nothing by default.
  }

  @Override
  public void onCursorCapsModeChanged(int mode) {
    mCursorCapsMode = mode;
  }

  /**
   * Returns the current cursor caps mode.
   */
  protected final int getCursorCapsMode() {
    return mCursorCapsMode;
  }

  /**
   * Whether this IME supports auto capitalization, as set in its definition.
   */
  @Override
  public boolean isAutoCapitalSupported() {
    return mImeDef.supportsAutoCapital;
  }

  /**
   * Records metrics related to the selection of a candidate.
   *
   * @param candidate The candidate to track.
   * @param perLocation The location string logged with the candidate.
   */
  public void trackSelectCandidate(Candidate candidate, String perLocation) {
    getMetrics().logMetrics(133, candidate, perLocation);
  }

  /**
   * Returns whether the IME is in extracted mode.
   */
  public final boolean isFullscreenMode() {
    return mIsFullscreenMode;
  }

  /**
   * Returns true if app completions should be displayed, e.g., in fullscreen.
   */
  public boolean displayAppCompletionsEnabled() {
    // In fullscreen, completions are shown whether or not suggestions are enabled; otherwise they
    // need both the definition flag and suggestions enabled.
    return (mForceDisplayAppCompletions && shouldShowSuggestions())
        || isFullscreenMode();
  }

  /**
   * Called when the client application displays completions for the IME to use for
   * suggestions.
   *
   * @param completions A list of the suggestions provided by the client application.
   */
  @Override
  public void onDisplayCompletions(CompletionInfo[] completions) {
    // Ignored.
  }

  @Override
  public int predictKeyboardShiftState() {
    // Callers must check canPredictShiftState first, because the base class reports false and
    // throws here.
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean canPredictShiftState() {
    return false;
  }

  /**
   * The meta state replaces the event's meta key mask before the event is sent.
   */
  public final void doSendKeyData(KeyData keyData, int metaState) {
    Event event = Event.obtainWithKeyData(keyData);
    event.metaKeyMask = metaState;
    mImeDelegate.sendEvent(event);
  }

  @Override
  public boolean canHandleVoiceTranscription() {
    return false;
  }
}
