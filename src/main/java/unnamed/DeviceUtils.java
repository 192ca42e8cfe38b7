/*
 * Static queries over the display metrics, the configuration, system services and package info.
 * Each is read fresh on every call, except supportsAnimation, which keeps its value until
 * updateState runs again. Several methods are aliases: getDeviceConfig returns the density and
 * isTabletDevice returns isTablet, so each pair always agrees. The editor checks combine device
 * facts with EditorInfoUtils rules, and the version lookups go through BitmapUtils.getPackageInfo.
 */
package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.SpeechRecognizer;
import android.util.DisplayMetrics;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;

/** What the device and its current configuration offer: screen, keyboard, vibrator, voice. */
public final class DeviceUtils {
  /** False while the system's animations are switched off; refreshed by {@link #updateState}. */
  public static boolean supportsAnimation = true;

  private DeviceUtils() {}

  /** Refreshes the cached device state; called when an input session starts. */
  public static void updateState(Context context) {
    // An animator duration scale of 0 means animations are off; the default of 1 applies when the
    // setting is absent.
    supportsAnimation = Settings.Global.getFloat(
        context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
  }

  private static DisplayMetrics metrics(Context context) {
    return context.getResources().getDisplayMetrics();
  }

  private static Configuration configuration(Context context) {
    return context.getResources().getConfiguration();
  }

  public static int getScreenWidth(Context context) {
    return metrics(context).widthPixels;
  }

  public static int getScreenHeight(Context context) {
    return metrics(context).heightPixels;
  }

  /** The screen density in dots per inch. */
  public static int getScreenDensity(Context context) {
    return metrics(context).densityDpi;
  }

  /** The screen density, which keyboard definitions are cached for. */
  public static int getDeviceConfig(Context context) {
    return getScreenDensity(context);
  }

  /** Whether the screen is of the extra-high density class or above. */
  public static boolean getDensityClass(Context context) {
    // DENSITY_XHIGH is 320 dpi, so a 420 dpi screen gives true and a 240 dpi screen gives false.
    return getScreenDensity(context) >= DisplayMetrics.DENSITY_XHIGH;
  }

  /** The width of the screen's shorter side in inches. */
  public static float getScreenSizeFactor(Context context) {
    // A dp is 1/160 inch, so dividing by 160 gives inches; a 360 dp wide phone yields 2.25.
    return configuration(context).smallestScreenWidthDp / 160f;
  }

  public static boolean isTablet(Context context) {
    // The shorter side is used, so the result stays the same when the device rotates.
    return configuration(context).smallestScreenWidthDp >= 600;
  }

  public static boolean isTabletDevice(Context context) {
    return isTablet(context);
  }

  public static boolean isLargeScreen(Context context) {
    // Masks the size bits out of screenLayout; the size constants are ordered, so LARGE and XLARGE
    // both pass.
    return (configuration(context).screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
        >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  /** Whether the screen is too low for the full layout, e.g. a phone in landscape. */
  public static boolean isCompactLayout(Context context) {
    // screenHeightDp is the current height, so one phone can give true in landscape and false in
    // portrait.
    return configuration(context).screenHeightDp < 480;
  }

  /** Whether the device runs Android N or later, which offers the extended features. */
  public static boolean isExtendedDevice() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
  }

  public static boolean hasHardKeyboard(Context context) {
    Configuration config = configuration(context);
    // A keyboard counts only when one is present and not reported hidden, so a slide-out keyboard
    // that is closed gives false.
    return config.keyboard != Configuration.KEYBOARD_NOKEYS
        && config.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES;
  }

  public static boolean hasVibrator(Context context) {
    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    // A null service is taken to mean no vibrator.
    return vibrator != null && vibrator.hasVibrator();
  }

  /** Key previews are shown only on touch screens. */
  public static boolean supportsKeyPreview(Context context) {
    return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
  }

  /** Floating candidates follow the cursor, which editors report from Android L on. */
  public static boolean supportsFloatingCandidates(Context context) {
    // The context is not read; only the platform version decides.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }

  public static boolean isDeviceLocked(Context context) {
    KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    // A null keyguard service is taken to mean the device is not locked.
    return keyguard != null && keyguard.isKeyguardLocked();
  }

  /** Whether a blind user explores the screen by touch. */
  public static boolean isAccessibilityMode(Context context) {
    AccessibilityManager manager =
        (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    // All three must hold: the service is present, accessibility is on, and touch exploration is
    // on. Accessibility being on is not enough by itself.
    return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
  }

  /** Whether voice input (the microphone key) is available on this device. */
  public static boolean isAlternateStateEnabled(Context context) {
    return SpeechRecognizer.isRecognitionAvailable(context);
  }

  /** Whether voice input is available for the editor. */
  public static boolean isEditorSupported(Context context, EditorInfo editorInfo) {
    return isAlternateStateEnabled(context) && EditorInfoUtils.isVoiceInputAllowed(editorInfo);
  }

  /** Whether what is typed into the editor must not be logged or learned. */
  public static boolean isPrivateInput(EditorInfo editorInfo) {
    // Either a password field or the no-personalized-suggestions flag makes input private;
    // shouldEnableLearning is exactly the negation of this.
    return EditorInfoUtils.isPasswordInput(editorInfo)
        || EditorInfoUtils.isNoPersonalizedSuggestions(editorInfo);
  }

  public static boolean shouldEnableLearning(EditorInfo editorInfo) {
    return !isPrivateInput(editorInfo);
  }

  public static String getVersionName(Context context) {
    PackageInfo info = getPackageInfo(context);
    // Missing package info gives an empty string.
    return info == null ? "" : info.versionName;
  }

  /** This app's version code, or 0 if unknown (also without a context). */
  public static int getVersionCode(Context context) {
    PackageInfo info = getPackageInfo(context);
    return info == null ? 0 : info.versionCode;
  }

  private static PackageInfo getPackageInfo(Context context) {
    // A null context short-circuits to null, so both version getters fall back to their defaults
    // instead of throwing.
    return context == null ? null : BitmapUtils.getPackageInfo(context, context.getPackageName());
  }
}
