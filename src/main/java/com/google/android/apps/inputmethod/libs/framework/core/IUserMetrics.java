package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;

import java.util.List;


/**
 * Collect metrics of how end users interact with the product.
 */
public interface IUserMetrics {

  /**
   * Enum for the input method used by the user to enter a sequence of characters.
   */
  public enum TapType {
    /** Touch tapping. */
    TAPPING,

    /** Touch tapping corrected by error correction. */
    TAPPING_CORRECTED,

    /** Gesture input. */
    GESTURE
  }

  /**
   * Enum for the source of a selected candidate.
   */
  public enum CandidateSource {
    /** Text candidate. */
    TEXT,

    /** Reading candidate */
    READING,

    /** Predictive candidate. */
    PREDICT,
    /** Gesture reading candidate */
    GESTURE_READING,
    /** Select auto-completion. */
    AUTO_COMPLETION
  }

  /**
   * Enum for the type of commit operation used by the user to complete a text input operation.
   */
  public enum CommitSource {
    /** User tap space key to commit the typed text. */
    SPACE,

    /** User tap enter key to commit the typed text. */
    ENTER,

    /** User entered punctuation. */
    PUNCTUATION,

    /** User selected candidate. */
    SELECT_CANDIDATE,

    /** User finished input. */
    FINISH_INPUT,

    /** Unknown commit source. */
    UNKNOWN;
  }

  /**
   * Enum for the result of committing or not.
   */
  public enum CommitOutcome {
    /** Committed. */
    COMMITTED,

    /** Cancelled. */
    CANCELLED
  }

  /**
   * Enum for the sources of delete type.
   */
  public enum DeleteType {
    /** Delete while composing. */
    DELETE_COMPOSING,

    /** Delete of a result. */
    DELETE_RESULT,
  }

  /**
   * Starts tracking.
   */
  void startTracking(Context context);

  /**
   * Stops tracking.
   */
  void stopTracking();

  /**
   * Returns whether the tracker is started.
   */
  boolean isTrackerStarted();

  /**
   * Tracks onCreate.
   */
  void trackOnCreate();

  /**
   * Tracks onCreateInputView.
   */
  void trackOnCreateInputView();

  /**
   * Track start input time.
   */
  void trackStartInput(EditorInfo attribute, int currentInputMode, boolean variationSelector);

  /**
   * Tracks that composing has started.
   */
  void trackStartComposing();

  /**
   * Tracks that stop composing has been requested.
   */
  void trackStopComposing();

  /**
   * Tracks that composing has been aborted.
   */
  void trackComposingAbort();

  /**
   * Tracks that decoding has started.
   */
  void trackDecodeStart(String decoderTag);

  /**
   * Tracks that decoding has finished; the tag is meant to match the one given to
   * trackDecodeStart.
   */
  void trackDecodeFinish(String decoderTag);

  /**
   * Track scrub delete.
   */
  void trackScrubDelete(int scrubDeleteCharCount);

  /**
   * Track scrub delete restore.
   */
  void trackScrubDeleteRestore();

  /**
   * Track scrub move.
   */
  void trackScrubMove();

  /**
   * Tracks that the input language has been changed.
   */
  void trackSwitchToNextLanguage();

  /**
   * Tracks commit text to application.
   */
  void trackCommitText(CommitSource commitSource, int selectedInputMode,
      int composingCodePointCount, int composingWordCount, TapType[] types,
      int[] tapTypeCnt);

  /**
   * Tracks chording input.
   */
  void trackChordingInput(boolean connected, boolean isChord);

  /**
   * Tracks character input.
   */
  void trackInputCharacters(TapType tapType, int charCount);

  /**
   * Tracks that user has selected a text candidate.
   */
  void trackSelectCandidate(Candidate candidate, CandidateSource source,
      int candistesCount, boolean typedReadingSelected);

  /**
   * Tracks that a word gesture is completed.
   */
  void trackWordGesture();

  /**
   * Tracks textual candidates.
   */
  void trackTextCandidates(List candidates, Candidate primaryCandidate);

  /**
   * Increments the counter for key.
   */
  void incrementCounter(String key, int incrementValue);

  /**
   * Tracks a keyboard switch with its state.
   */
  void trackSwitchKeyboardWithState(InputBundle bundle, long state);

  /**
   * Tracks a soft key event.
   */
  void trackSoftKeyEvent(KeyData keyData);

  /**
   * Tracks a hard key event.
   */
  void trackHardKeyEvent(KeyData keyData);

  /**
   * Tracks that input has finished.
   */
  void trackFinishInput();

  /**
   * Tracks a delete operation.
   */
  void trackDelete(DeleteType deleteType);

  /**
   * Track that the user has changed a string option.
   *
   * @param optionName the string name of the option.
   * @param optionValue the new value of the option
   */
  void trackStringOptionChange(String optionName, String optionValue);

  /**
   * Track that the user has changed a boolean option.
   *
   * @param optionName the string name of the option.
   * @param optionValue the new value of the option.
   */
  void trackBooleanOptionChange(String optionName, boolean optionValue);

  /**
   * Reports subtype changed.
   */
  void trackSubtypeChanged(InputMethodSubtype previousSubtype, InputMethodSubtype currentSubtype);

  /**
   * Tracks showing IME picker.
   */
  void trackShowInputMethodPicker();

  /**
   * Tracks IME settings called from a long press on comma.
   */
  void trackSettingsFromLongPressComma();

  /**
   * Tracks IME settings called from system settings.
   */
  void trackSettingsFromSystemSettings();

  /**
   * Tracks IME settings called from app icon
   */
  void trackSettingsFromAppIcon();

  /**
   * Tracks sync stats.
   */
  void trackSyncStats(boolean sync_successful, int new_words, int changed_words,
      boolean this_is_server_change);

  /**
   * Tracks periodic stats.
   */
  void trackPeriodicStats();

  /**
   * Tracks a modification to any of the user preferences
   */
  void trackUserPreferenceChange();

  /**
   * Tracks stats for decoding accuracy.
   */
  void trackDecodingAccuracy(String decoderTag, int intendedWordCount, int editDistance);

  /**
   * Tracks download success for a language model.
   */
  void trackLmDownloadSucceeded(String lmUrl, int ngramOrder);

  /**
   * Tracks download failure for a language model.
   */
  void trackLmDownloadFailed(String lmUrl, int httpResponseCode);

  /** Tracks text committed: where it came from, and its length before and after. */
  void trackCommitText(CommitSource commitSource, int sourceLength, int committedLength);

  /** Tracks how a composition ended. */
  void trackFinishReason(CommitOutcome commitOutcome);

  /** Tracks how many candidates were selected before a commit. */
  void trackCandidateSelectionTimes(int times);
}
