package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.google.android.apps.inputmethod.libs.framework.R;

/**
 * This class defines all device-specific settings and operations.
 *
 */
public class Environment {

  // Whether the keyboard area is in full-screen mode.
  private static boolean keyboardFullScreen = false;

  /**
   * Returns true if this package's input method is enabled.
   */
  public static boolean isInputMethodEnabled(Context context) {
    // Any input method in this package counts as enabled.
    InputMethodManager imManager = (InputMethodManager) context
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    for (InputMethodInfo inputMethodInfo : imManager.getEnabledInputMethodList()) {
      if (inputMethodInfo.getPackageName().equals(context.getPackageName())){
        return true;
      }
    }
    return false;
  }

  /**
   * Returns true if this package's input method is the default input method.
   */
  public static boolean isInputMethodSelected(Context context) {
    // The setting holds an id of the form "package/class", so a package-name prefix identifies
    // this package's IME.
    String imId = Settings.Secure.getString(context.getContentResolver(),
        Settings.Secure.DEFAULT_INPUT_METHOD);
    return imId.startsWith(context.getPackageName());
  }

  /**
   * Returns the result of the last {@link #checkKeyboardFullScreenMode} call.
   */
  public static boolean isKeyboardFullScreenMode() {
    return keyboardFullScreen;
  }

  /**
   * Checks if the IME keyboard area switches to full-screen mode.
   */
  public static void checkKeyboardFullScreenMode(Context context) {
    Resources resources = context.getResources();
    // getDimension returns pixels, so this is the keyboard height in px.
    float viewHeight = resources.getDimension(R.dimen.keyboard_header_height)
        + resources.getDimension(R.dimen.keyboard_inputarea_height);
    WindowManager windowManager = (WindowManager) context
        .getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);
    // density is a scale factor such as 2.0, not dpi. For example, (800 px - 500 px) / 2.0 = 150
    // dp, which is below 180, so the keyboard counts as full screen.
    float densityDpi = metrics.density;
    float screenHeightDpi = (metrics.heightPixels - viewHeight) / densityDpi;

    // If the screen height is less than 180dip, we category it as full screen
    // mode.
    keyboardFullScreen = screenHeightDpi < 180.0f;
  }

  /**
   * Gets display's screen resolution in PPI.
   */
  public static int getDisplayDPI(Context context) {
    WindowManager windowManager = (WindowManager) context
        .getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);
    return metrics.densityDpi;
  }

  /**
   * Returns 1 if the package info cannot be read.
   */
  public static int getVersionCode(Context context) {
    int versionCode = 1;
    try {
      PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      versionCode = pi.versionCode;
    } catch (Exception e) {
    }
    return versionCode;
  }

  public static boolean hasVibrator(Context context) {
    boolean ret = true;
    // Vibrator.hasVibrator() exists only from API 11, so older devices are assumed to have a
    // vibrator.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      Object obj = context.getSystemService(Context.VIBRATOR_SERVICE);
      if (obj instanceof Vibrator) {
        ret = ((Vibrator) obj).hasVibrator();
      } else {
        ret = false;
      }
    }
    return ret;
  }

  private static boolean voiceSearchSupported = false;
  private static boolean voiceSearchChecked = false;

  public static boolean supportVoiceInput(Context context) {
    // The result is cached after the first call, failures included. startService returns non-null
    // only when the recognition service was found.
    if (!voiceSearchChecked) {
      try {
        if (context
            .startService(new Intent("android.speech.action.RECOGNIZE_SPEECH").setClassName(
                "com.google.android.voicesearch",
                "com.google.android.voicesearch.GoogleRecognitionService")) != null) {
          voiceSearchSupported = true;
        }
      } catch (Exception e) {
        // voice input is treated as unsupported
      }
      voiceSearchChecked = true;
    }
    return voiceSearchSupported;
  }
}
