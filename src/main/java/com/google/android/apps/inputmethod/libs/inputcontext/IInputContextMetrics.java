package com.google.android.apps.inputmethod.libs.inputcontext;

import android.content.Context;
import android.util.SparseArray;
import android.view.inputmethod.EditorInfo;

import com.google.inputmethod.keyboard.decoder.nano.KeyboardDecoderProtos;

import java.util.Locale;
import java.util.Set;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import unnamed.ContextEvent;
import unnamed.KeyboardLayouts;

/**
 * Interface for decoder metrics.
 */
public interface IInputContextMetrics {

  // Codes to identify decoder operations.
  /** Reset or create a new decoder. */
  int OPERATION_CREATE_OR_RESET_DECODER = 0;
  /** Set layout engine runtime params. */
  int OPERATION_SET_RUNTIME_PARAMS = OPERATION_CREATE_OR_RESET_DECODER + 1;
  /** Set layout engine keyboard layout. */
  int OPERATION_SET_KEYBOARD_LAYOUT = OPERATION_SET_RUNTIME_PARAMS + 1;
  /** Get the LOUDS LM content version used by the current decoder. */
  int OPERATION_GET_LOUDS_LM_CONTENT_VERSION = OPERATION_SET_KEYBOARD_LAYOUT + 1;
  /** Loading shortcut map. */
  int OPERATION_LOAD_SHORTCUT_MAP = OPERATION_GET_LOUDS_LM_CONTENT_VERSION + 1;
  /** Loading language model. */
  int OPERATION_LOAD_LANGUAGE_MODEL = OPERATION_LOAD_SHORTCUT_MAP + 1;
  /** Unloading language model. */
  int OPERATION_UNLOAD_LANGUAGE_MODEL = OPERATION_LOAD_LANGUAGE_MODEL + 1;
  /** Flushing personalized data. */
  int OPERATION_FLUSH_PERSONALIZED_DATA = OPERATION_UNLOAD_LANGUAGE_MODEL + 1;
  /** Decoding touch. */
  int OPERATION_DECODE_TOUCH = OPERATION_FLUSH_PERSONALIZED_DATA + 1;
  /** Decoding gesture. */
  int OPERATION_DECODE_GESTURE = OPERATION_DECODE_TOUCH + 1;
  /** Checks if word is valid or not. */
  int OPERATION_CHECK_SPELLING = OPERATION_DECODE_GESTURE + 1;
  /** Fetching an updated set of suggestions from the decoder. */
  int OPERATION_FETCH_SUGGESTIONS = OPERATION_CHECK_SPELLING + 1;
  /** Searching for the given term. */
  int OPERATION_SEARCH_FOR_TERM = OPERATION_FETCH_SUGGESTIONS + 1;
  /** Selecting a text candidate. */
  int OPERATION_SELECT_TEXT_CANDIDATE = OPERATION_SEARCH_FOR_TERM + 1;
  /** Forgetting a text candidate. */
  int OPERATION_FORGET_TEXT_CANDIDATE = OPERATION_SELECT_TEXT_CANDIDATE + 1;
  /** Parsing input context. */
  int OPERATION_PARSE_INPUT_CONTEXT = OPERATION_FORGET_TEXT_CANDIDATE + 1;
  /** Pruning input context. */
  int OPERATION_PRUNE_INPUT_CONTEXT = OPERATION_PARSE_INPUT_CONTEXT + 1;
  /** Scrub start. */
  int OPERATION_SCRUB_DELETE_START = OPERATION_PRUNE_INPUT_CONTEXT + 1;
  /** Scrub finish. */
  int OPERATION_SCRUB_DELETE_FINISH = OPERATION_SCRUB_DELETE_START + 1;
  /** Recapitalize selection. */
  int OPERATION_RECAPITALIZE_SELECTION = OPERATION_SCRUB_DELETE_FINISH + 1;

  /** Check whether raw touch point can be logged. */
  boolean canLogRawTouchPoints();

  /** Check whether blacklist information can be logged. */
  boolean canLogBlacklist();

  /** Allow content logging. */
  void activateContentLogging();

  /** Reset decoder metrics. */
  void reset(KeyboardDecoderProtos.InputContext inputContext);

  /** Return metrics state as a string. */
  String dumpInputContextMetrics();

  /** Track input context info. */
  void trackEventsFromInputContext(KeyboardDecoderProtos.InputContext inputContext,
      ContextEvent event);

  /** Track input context info. */
  void trackCandidateBlacklisted(KeyboardDecoderProtos.InputContext inputContext,
      Candidate candidate);

  /** Track input context info. */
  void trackContent(KeyboardDecoderProtos.InputContext inputContext, SparseArray styleInfo,
      EditorInfo editorInfo, Locale keyboardLocale, Set additionalLetters, boolean languageTag);

  /** Track black listed words. */
  void trackBlackListedWords(String[] blackListedWords);

  /** Increment counter for unhandled input events. */
  void incrementUnhandledInputEvent();

  /** Increment counter for input failures caused by a timeout. */
  void incrementInputTimeout(int operation);

  /** Increment the validation failure metric of the specified type. */
  void incrementValidationFailure(int type);

  /** Track input context events before reset. */
  void trackInputContextEventsBeforeReset(KeyboardDecoderProtos.InputContext inputContext);

  /** Track keyboard layout. */
  void trackKeyboardLayout(Context context, KeyboardLayouts.LayoutType layoutType,
      String layoutIdentifier, String currentLanguageLayout);
}
