/*
 * Builds and drives the voice input panel: it inflates the layout once, then moves it through
 * initializing, listening, working and error states. Each of these state methods sets the
 * listening flag and routes through updateState, which switches between a progress area and an
 * image area. The Chinese or English choice is kept in preferences and shown by which of two
 * chooser images is visible. While listening, the latest microphone amplitude is stored and a
 * delayed runnable is posted on the view. In the working state, the recorded audio is drawn as a
 * zigzag waveform bitmap.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.voice;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.inputmethod.libs.framework.R;
import com.google.android.apps.inputmethod.libs.framework.core.Preferences;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

public class RecognitionViewFactory {
  /**
   * Samples per waveform block; each block becomes one up or down step of the drawn path.
   */
  private static final int BLOCK_SIZE = 200;
  /**
   * Number of samples before centerIndex at which drawing starts.
   */
  private static final int LEADING_MARGIN = 2000;

  final RecognitionViewFactory$RecognitionUiListener listener;

  final float minMicLevel;
  final float maxMicLevel;

  /**
   * Seven meter images in order; index 0 is the one shown when listening begins.
   */
  final List levelDrawables;
  private final Drawable micSlashDrawable;
  private final Drawable cautionDrawable;

  private final Context context;
  private final Preferences preferences;

  View view;
  private ImageView workWaveView;
  private TextView headTextView;
  private ViewGroup imageContentView;
  private View progressView;
  ImageView mainImageView;
  private TextView buttonView;
  private ImageView chooseCnView;
  private ImageView chooseEnView;

  /**
   * Persisted under "voice_recognition_lang_cn" with default true, and decides which one chooser
   * image is shown.
   */
  private boolean cnSelected;

  /** The current amplitude of the sound from the microphone. */
  float microphoneLevel = 0.0f;

  int frameCount = 0;

  /** Whether we are currently listening. */
  boolean listening;

  /**
   * Posted 50 ms after showListening; fields not marked private can be read by other classes in
   * this package.
   */
  Runnable meterUpdater = new MeterUpdater(this);

  public RecognitionViewFactory(Context context, RecognitionViewFactory$RecognitionUiListener listener) {
    ContentResolver resolver = context.getContentResolver();
    minMicLevel = SettingsUtil.getSettingsFloat(
        resolver, "latin_ime_min_microphone_level", 15.0f);
    maxMicLevel = SettingsUtil.getSettingsFloat(
        resolver, "latin_ime_max_microphone_level", 30.0f);

    Resources resources = context.getResources();
    this.levelDrawables = new ArrayList();
    levelDrawables.add(resources.getDrawable(R.drawable.ic_mic_speak_level0));
    levelDrawables.add(resources.getDrawable(R.drawable.ic_mic_speak_level1));
    levelDrawables.add(resources.getDrawable(R.drawable.ic_mic_speak_level2));
    levelDrawables.add(resources.getDrawable(R.drawable.ic_mic_speak_level3));
    levelDrawables.add(resources.getDrawable(R.drawable.ic_mic_speak_level4));
    levelDrawables.add(resources.getDrawable(R.drawable.ic_mic_speak_level5));
    levelDrawables.add(resources.getDrawable(R.drawable.ic_mic_speak_level6));
    micSlashDrawable = resources.getDrawable(R.drawable.ic_mic_slash);
    cautionDrawable = resources.getDrawable(R.drawable.ic_caution);

    this.context = context;
    this.preferences = Preferences.get(context);
    this.listener = listener;

    // Must run last, because initViews uses context and preferences, which are assigned just
    // above.
    initViews();
  }

  private void initViews() {
    view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.voice_recognition_view, null);
    imageContentView = (ViewGroup) view.findViewById(R.id.image_content);
    workWaveView = (ImageView) view.findViewById(R.id.work_wave);
    progressView = view.findViewById(R.id.voice_progress);
    mainImageView = (ImageView) view.findViewById(R.id.voice_main_image);
    buttonView = (TextView) view.findViewById(R.id.voice_button);
    buttonView.setOnClickListener(new ButtonClickListener(this));
    headTextView = (TextView) view.findViewById(R.id.voice_head_text_view);
    // A single listener instance serves both chooser views.
    LanguageClickListener languageClickListener = new LanguageClickListener(this);
    chooseCnView = (ImageView) view.findViewById(R.id.voice_choose_cn);
    chooseCnView.setOnClickListener(languageClickListener);
    chooseEnView = (ImageView) view.findViewById(R.id.voice_choose_en);
    chooseEnView.setOnClickListener(languageClickListener);
    cnSelected = preferences.getBoolean("voice_recognition_lang_cn", true);
    // Exactly one chooser is visible at a time, showing the language in effect.
    chooseCnView.setVisibility(cnSelected ? View.VISIBLE : View.GONE);
    chooseEnView.setVisibility(cnSelected ? View.GONE : View.VISIBLE);    
  }

  final void toggleLanguage() {
    cnSelected = !cnSelected;
    chooseCnView.setVisibility(cnSelected ? View.VISIBLE : View.GONE);
    chooseEnView.setVisibility(cnSelected ? View.GONE : View.VISIBLE);
    // Writing the flag back means the next initViews restores the same language.
    preferences.putBoolean("voice_recognition_lang_cn", cnSelected);
  }

  public View getView() {
    return view;
  }

  public boolean isRecognizeCn() {
    return cnSelected;
  }

  /** Shows the user the recognizer is initializing. */
  public void showInitializing() {
    listening = false;
    CharSequence cancelString = context.getText(android.R.string.cancel);
    updateState(false, true, context.getText(R.string.voice_initializing),
        micSlashDrawable, cancelString);
  }

  /** Shows the user the recognizer is listening. */
  public void showListening() {
    listening = true;
    CharSequence cancelString = context.getText(android.R.string.cancel);
    updateState(false, true, context.getText(R.string.voice_listening),
        (Drawable) levelDrawables.get(0), cancelString);
    // The runnable goes to the view's message queue, so it only runs once the view is attached.
    view.postDelayed(meterUpdater, 50);
  }

  /** Update voice meter display. */
  public void updateVoiceMeter(float micAmplitude) {
    // Nothing is redrawn here; the value just waits in microphoneLevel for whatever reads it.
    microphoneLevel = micAmplitude;
  }

  /** Show an error message. */
  public void showError(int errorType, boolean isNetworkError) {
    listening = false;
    showErrorText(context.getString(getErrorStringId(errorType, isNetworkError)));
  }

  /**
   * Shows an error message.
   *
   * @param errorMessage The error message to display.
   */
  private void showErrorText(String errorMessage) {
    CharSequence okString = context.getText(android.R.string.ok);
    // Passing false for enableButton hides both language choosers while the error is shown.
    updateState(false, false, errorMessage, cautionDrawable, okString);
  }

  /** Maps an error code to the resource id of its message. */
  private int getErrorStringId(int errorType, boolean isNetworkError) {
    int stringId;
    // Example: code 1 with isNetworkError true maps to the network error message, and to
    // voice_too_much otherwise. Any code not listed maps to the generic voice_error.
    switch (errorType) {
      case 3:
        stringId = R.string.voice_audio_error;
        break;
      case 5:
        stringId = R.string.voice_not_installed;
        break;
      case 2:
        stringId = R.string.voice_network_error;
        break;
      case 1:
        stringId = isNetworkError ? R.string.voice_network_error : R.string.voice_too_much;
        break;
      case 7:
        stringId = R.string.voice_no_match;
        break;
      case 4:
        stringId = R.string.voice_server_error;
        break;
      case 6:
        stringId = R.string.voice_speech_timeout;
        break;
      default:
        stringId = R.string.voice_error;
        break;
    }
    return stringId;
  }

  public void showWorking(ByteArrayOutputStream speech, int sampleRate, int sampleBits) {
    listening = false;
    updateState(true, true, context.getText(R.string.voice_working), null,
        context.getText(android.R.string.cancel));
    // The bytes are read as 16-bit samples in native byte order; an odd trailing byte is dropped
    // by asShortBuffer.
    ShortBuffer buf = ByteBuffer.wrap(speech.toByteArray()).order(ByteOrder.nativeOrder()).asShortBuffer();
    // Half of sampleRate is passed as the center index and half of sampleBits as the sample limit.
    drawWaveform(buf, sampleRate / 2, sampleBits / 2);
  }

  private void updateState(boolean showProgress, boolean enableButton, CharSequence headText,
      Drawable mainImage, CharSequence buttonText) {
    // In progress mode the main image and the choosers are left untouched; only the area around
    // them is hidden.
    if (showProgress) {
      progressView.setVisibility(View.VISIBLE);
      workWaveView.setVisibility(View.VISIBLE);
      imageContentView.setVisibility(View.GONE);
    } else {
      progressView.setVisibility(View.GONE);
      workWaveView.setVisibility(View.GONE);
      imageContentView.setVisibility(View.VISIBLE);
      mainImageView.setImageDrawable(mainImage);
      // Here enableButton decides only chooser visibility: the one matching cnSelected is shown,
      // and both are hidden when it is false.
      if (enableButton) {
        if (this.cnSelected) {
          chooseCnView.setVisibility(View.VISIBLE);
        } else {
          chooseCnView.setVisibility(View.GONE);
        }
        if (!this.cnSelected) {
          chooseEnView.setVisibility(View.VISIBLE);
        } else {
          chooseEnView.setVisibility(View.GONE);
        }
      } else {
        chooseCnView.setVisibility(View.GONE);
        chooseEnView.setVisibility(View.GONE);
      }
    }

    // Both texts are set in every state, whichever branch ran.
    headTextView.setText(headText);
    buttonView.setText(buttonText);
  }

  /**
   * Computes the average amplitude of a contiguous block of sound data.
   *
   * @param buffer The buffer containing the data to process.
   * @param offset The offset in the buffer to start the computation.
   * @param blockIndex The index of the block to process, which will start at {@code offset}.
   * @param blockSize The number of samples in the block to process.
   * @return The average amplitude of the audio block.
   */
  private static int computeAmplitude(
      ShortBuffer buffer, int offset, int blockIndex, int blockSize) {
    int sum = 0;
    // Indexes are absolute, ignoring the buffer's position. Example: offset 100, blockIndex 2,
    // blockSize 200 averages samples 500 through 699, and integer division truncates the mean.
    int start = blockIndex * blockSize + offset;
    int end = start + blockSize;
    for (int i = start; i < end; i++) {
      sum += Math.abs(buffer.get(i));
    }
    return sum / blockSize;
  }

  private void drawWaveform(ShortBuffer buffer, int centerIndex, int sampleLimit) {
    // Width comes from the parent but height from the view itself; either is 0 before layout, and
    // then nothing is drawn.
    int width = ((View) workWaveView.getParent()).getWidth();
    int height = workWaveView.getHeight();
    if (width <= 0 || height <= 0) {
      return;
    }
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint();
    paint.setColor(Color.WHITE);
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.STROKE);
    paint.setAlpha(144);
    CornerPathEffect cornerPathEffect = new CornerPathEffect(3);
    paint.setPathEffect(cornerPathEffect);
    int bufferLimit = buffer.remaining();
    // A sampleLimit of 0 means no cap beyond the samples remaining.
    if (sampleLimit != 0) {
      bufferLimit = Math.min(sampleLimit, bufferLimit);
    }
    int startIndex = centerIndex - LEADING_MARGIN;
    if (startIndex < 0) {
      startIndex = 0;
    }
    // Example: 16000 usable samples and centerIndex 8000 give startIndex 6000 and 50 blocks, so a
    // width of 500 gives 10 pixels per block. Samples past the last whole block are not drawn.
    int blockCount = (bufferLimit - startIndex) / BLOCK_SIZE;
    float pixelsPerBlock = (1.0f * width) / blockCount;
    int scale = height / 2 - 8;
    Path path = new Path();
    // The origin moves down to height / 2 - 8, so upward strokes capped at scale stay inside the
    // top edge.
    canvas.translate(0, scale);
    path.moveTo(0, 0);
    float x = 0;
    for (int block = 0; block < blockCount; block++) {
      // Even blocks go up and odd blocks go down, so the path zigzags around the baseline.
      int direction = (block & 1) == 0 ? -1 : 1;
      int amplitude = computeAmplitude(buffer, startIndex, block, BLOCK_SIZE);
      // The amplitude is scaled by the view height and a fixed factor, then capped at scale.
      float scaledAmplitude = Math.min(scale, amplitude * height * 0.00015258789f);
      float y = direction * scaledAmplitude;
      path.lineTo(x, y);
      x += pixelsPerBlock;
      // Each block draws a vertical move to its level, then a flat segment one block wide;
      // CornerPathEffect rounds these corners.
      path.lineTo(x, y);
    }
    if (pixelsPerBlock > 4) {
      paint.setStrokeWidth(3);
    } else {
      // Example: 3.5 pixels per block gives width 3, and 1.02 truncates to 0, which is raised to
      // 1.
      paint.setStrokeWidth(Math.max(1, (int) (pixelsPerBlock - 0.05)));
    }
    canvas.drawPath(path, paint);
    workWaveView.setImageBitmap(bitmap);
    workWaveView.setVisibility(View.VISIBLE);
  }

  /**
   * Enables or disables the button and the language choosers.
   * @param enabled true to enable them
   */
  public void setEnabled(boolean enabled) {
    // Each view is null-checked before it is enabled or disabled.
    if (buttonView != null)  {
      buttonView.setEnabled(enabled);
    }
    if (chooseCnView != null)  {
      chooseCnView.setEnabled(enabled);
    }
    if (chooseEnView != null)  {
      chooseEnView.setEnabled(enabled);
    }
  }
}
