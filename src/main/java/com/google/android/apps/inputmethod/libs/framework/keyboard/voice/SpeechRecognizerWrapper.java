/*
 * Wraps a platform SpeechRecognizer: initialize creates it and attaches the listener, and
 * startRecognition builds a speech intent aimed at a fixed recognition service class and starts
 * listening. Settings values, read through SettingsUtil, supply the result count and optional
 * silence and length limits. cancelRecognition and destroy act only while a recognizer exists, and
 * destroy clears it.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.voice;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

/**
 * Wrapper of {@link SpeechRecognizer}.
 */
public class SpeechRecognizerWrapper {

  /**
   * Null before initialize and after destroy; startRecognition and cancelRecognition do nothing
   * then.
   */
  private SpeechRecognizer recognizer;
  private Context context;

  public void initialize(Context context, RecognitionListener listener) {
    this.context = context;
    recognizer = SpeechRecognizer.createSpeechRecognizer(context);
    recognizer.setRecognitionListener(listener);
  }

  public void startRecognition(String lang) {
    if (recognizer != null) {
      ContentResolver contentResolver = context.getContentResolver();
      Intent recognitionIntent =
          new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).setClassName(
              "com.google.android.voicesearch", "com.google.android.voicesearch.RecognitionService");
      recognitionIntent.putExtra("android.speech.extra.ALTERNATES", true);
      recognitionIntent.putExtra(
          RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
      recognitionIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang);
      recognitionIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "InputMethod");
      // The result count falls back to 1 when the setting is absent.
      int maxResults = SettingsUtil.getSettingsInt(
          contentResolver, "latin_ime_max_voice_results", 1);
      recognitionIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, maxResults);
      putOptionalLongExtra(contentResolver, recognitionIntent,
          "latin_ime_speech_minimum_length_millis",
          RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, null);
      // Only this limit has a default, "1000", so it is sent unless the setting holds a
      // non-number. The other two limits are sent only when set.
      putOptionalLongExtra(contentResolver, recognitionIntent,
          "latin_ime_speech_input_complete_silence_length_millis",
          RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, "1000");
      putOptionalLongExtra(contentResolver, recognitionIntent,
          "latin_ime_speech_input_possibly_complete_silence_length_millis",
          RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, null);
      recognizer.startListening(recognitionIntent);
    }
  }

  public void cancelRecognition() {
    if (recognizer != null) {
      recognizer.cancel();
    }
  }

  /**
   * Destroys the underlying recognition service.
   */
  public void destroy() {
    if (recognizer != null) {
      recognizer.destroy();
      // Clearing the field turns later start and cancel calls into no-ops.
      recognizer = null;
    }
  }

  /**
   * A null value or one that fails Long parsing adds nothing; for example "1500" is stored as the
   * long 1500 under key.
   */
  private void putOptionalLongExtra(ContentResolver contentResolver, Intent intent,
      String settingsKey, String key, String defaultValue) {
    String value = SettingsUtil.getSettingsString(contentResolver, settingsKey, defaultValue);
    if ((value != null)) {
      try {
        long longValue = Long.valueOf(value);
        intent.putExtra(key, longValue);
      } catch (NumberFormatException e) {
        // Ignore values that are not numbers.
      }
    }
  }
}
