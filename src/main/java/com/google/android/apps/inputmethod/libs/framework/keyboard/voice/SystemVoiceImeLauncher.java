package com.google.android.apps.inputmethod.libs.framework.keyboard.voice;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.List;
import java.util.Map;

/**
 * A class that provides a method to pop up voice input IME.
 *
 */
public class SystemVoiceImeLauncher {

  /**
   * Switches the current IME to the voice IME on Jelly Bean and newer.
   *
   * @param context An {@link Context} object, which is used to find the voice IME.
   * @return {@code true} if the switch to the voice IME was requested, {@code false} otherwise.
   */
  public static boolean startRecognitionForJB(Context context) {
    try {
      // API 15 and below never switch and always return false.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
        return false;
      } else {
        final InputMethodManager inputMethodManager =
            (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodInfo voiceInputMethod = findVoiceInputMethod(inputMethodManager);
        if (voiceInputMethod == null) {
          return false;
        }
        if (voiceInputMethod.getSubtypeCount() == 0) {
          return false;
        }
        // The switch needs the IME's own window token, so only an InputMethodService context can
        // request it.
        if (!(context instanceof InputMethodService)) {
          return false;
        }
        // The subtype is null when no shortcut subtype is registered, and is passed through as
        // null.
        inputMethodManager.setInputMethodAndSubtype(
            ((InputMethodService) context).getWindow().getWindow().getAttributes().token,
            voiceInputMethod.getId(), findShortcutSubtype(inputMethodManager, voiceInputMethod));
        return true;
      }
    } catch (Exception e) {
      // Any failure while switching is reported as not switched.
      return false;
    }
  }

  /**
   * Finds the voice IME if enabled.
   *
   * @param inputMethodManager An {@link InputMethodManager} object.
   * @return An {@link InputMethodInfo} object of the voice IME. {@code null} if not found.
   */
  private static InputMethodInfo findVoiceInputMethod(InputMethodManager inputMethodManager) {
    // Returns the first enabled IME in list order that has any subtype in "voice" mode and a
    // package starting with com.google.android. Returns null when none matches.
    List<InputMethodInfo> enabledInputMethodList = inputMethodManager.getEnabledInputMethodList();
    for (InputMethodInfo imi : enabledInputMethodList) {
      for (int i = 0; i < imi.getSubtypeCount(); i++) {
        InputMethodSubtype ims = imi.getSubtypeAt(i);
        if ("voice".equals(ims.getMode())
            && imi.getComponent().getPackageName().startsWith("com.google.android")) {
          return imi;
        }
      }
    }
    return null;
  }

  /**
   * Finds the shortcut subtype of the IME.
   *
   * @param inputMethodManager An {@link InputMethodManager} object.
   * @param inputMethodInfo An {@link InputMethodInfo} object of which shortcut subtype is found.
   * @return A {@link InputMethodSubtype} object set as the shortcut of the IME.
   */
  private static InputMethodSubtype findShortcutSubtype(InputMethodManager inputMethodManager,
      InputMethodInfo inputMethodInfo) {
    Map<InputMethodInfo, List<InputMethodSubtype>> imiMap =
        inputMethodManager.getShortcutInputMethodsAndSubtypes();
    List<InputMethodSubtype> subtypes = imiMap.get(inputMethodInfo);
    // The first shortcut subtype wins. Returns null when the IME has no shortcut entry or an empty
    // one.
    return (subtypes != null && subtypes.size() > 0) ? subtypes.get(0) : null;
  }
}
