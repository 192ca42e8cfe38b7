/*
 * Every check starts from two ints read with null allowed, the input type and the IME options, and
 * masks out the class, variation or flag bits it needs. Variation checks go through
 * isTextVariation, which first requires the text class because other classes reuse the same
 * variation bits. Many public methods are other names for one another. The password tests feed the
 * secure, sensitive, suggestion and voice answers.
 */
package unnamed;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import java.util.Locale;

/**
 * Questions about the editor being typed into, answered from its {@link EditorInfo}: the class
 * and variation of its input type, its flags and its IME options. A null editor is a plain
 * editor with no input type.
 */
public final class EditorInfoUtils {
  private EditorInfoUtils() {}

  private static int inputType(EditorInfo editorInfo) {
    // A null editor counts as TYPE_NULL, so every class test on it is false.
    return editorInfo == null ? InputType.TYPE_NULL : editorInfo.inputType;
  }

  private static int inputClass(EditorInfo editorInfo) {
    // Keeps only the class bits: an email field's 0x21 (TYPE_CLASS_TEXT 0x1 with variation 0x20)
    // gives TYPE_CLASS_TEXT.
    return inputType(editorInfo) & InputType.TYPE_MASK_CLASS;
  }

  private static int imeOptions(EditorInfo editorInfo) {
    // A null editor has no options: no flags are set and the action is 0.
    return editorInfo == null ? 0 : editorInfo.imeOptions;
  }

  private static boolean isTextVariation(EditorInfo editorInfo, int... variations) {
    // The field must be in the text class because number fields reuse the variation bits. A number
    // password (0x12) has variation 0x10, the value of TYPE_TEXT_VARIATION_URI, and would
    // otherwise pass as a URI.
    if (!isTextInput(editorInfo)) {
      return false;
    }
    // getInputType returns only the variation bits, whatever its name suggests.
    int variation = getInputType(editorInfo);
    for (int v : variations) {
      if (variation == v) {
        return true;
      }
    }
    return false;
  }

  /** The variation of the input type, e.g. {@link InputType#TYPE_TEXT_VARIATION_URI}. */
  public static int getInputType(EditorInfo editorInfo) {
    return inputType(editorInfo) & InputType.TYPE_MASK_VARIATION;
  }

  public static boolean isTextInput(EditorInfo editorInfo) {
    return inputClass(editorInfo) == InputType.TYPE_CLASS_TEXT;
  }

  public static boolean isTextClass(EditorInfo editorInfo) {
    return isTextInput(editorInfo);
  }

  /**
   * Number passwords are left out here, although isNumericInput still counts them.
   */
  public static boolean isNumber(EditorInfo editorInfo) {
    return inputClass(editorInfo) == InputType.TYPE_CLASS_NUMBER
        && getInputType(editorInfo) != InputType.TYPE_NUMBER_VARIATION_PASSWORD;
  }

  public static boolean isPhone(EditorInfo editorInfo) {
    return inputClass(editorInfo) == InputType.TYPE_CLASS_PHONE;
  }

  public static boolean isNumericInput(EditorInfo editorInfo) {
    // True for any number-class field, password or not, and for any phone field.
    return inputClass(editorInfo) == InputType.TYPE_CLASS_NUMBER || isPhone(editorInfo);
  }

  public static boolean isDateTime(EditorInfo editorInfo) {
    return inputClass(editorInfo) == InputType.TYPE_CLASS_DATETIME;
  }

  public static boolean isDateTimeInput(EditorInfo editorInfo) {
    return isDateTime(editorInfo);
  }

  /** Whether the keys typed are the same in every language: numbers, phone numbers, dates. */
  public static boolean isLanguageIndependent(EditorInfo editorInfo) {
    return isNumericInput(editorInfo) || isDateTime(editorInfo);
  }

  public static boolean isPassword(EditorInfo editorInfo) {
    return isTextVariation(editorInfo, InputType.TYPE_TEXT_VARIATION_PASSWORD,
        InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
  }

  public static boolean isVisiblePassword(EditorInfo editorInfo) {
    return isTextVariation(editorInfo, InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
  }

  public static boolean isNumberPassword(EditorInfo editorInfo) {
    // Checks the number class with the number password variation, which the text-only
    // isTextVariation cannot match.
    return inputClass(editorInfo) == InputType.TYPE_CLASS_NUMBER
        && getInputType(editorInfo) == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
  }

  /** Any kind of password: hidden, visible or numeric. */
  public static boolean isPasswordInput(EditorInfo editorInfo) {
    return isPassword(editorInfo) || isVisiblePassword(editorInfo)
        || isNumberPassword(editorInfo);
  }

  /** A password field, in which the access points are not offered. */
  public static boolean isSecureInput(Context context, EditorInfo editorInfo) {
    return isPasswordInput(editorInfo);
  }

  /** A password field, whose state the keyboard must not keep or show. */
  public static boolean isSensitiveInput(Context context, EditorInfo editorInfo) {
    return isPasswordInput(editorInfo);
  }

  /** A password field, where the app's completions are not offered. */
  public static boolean isSecure(EditorInfo editorInfo) {
    return isPasswordInput(editorInfo);
  }

  public static boolean isEmailAddress(EditorInfo editorInfo) {
    return isTextVariation(editorInfo, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
        InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
  }

  public static boolean isEmailInput(EditorInfo editorInfo) {
    return isEmailAddress(editorInfo);
  }

  public static boolean isUri(EditorInfo editorInfo) {
    return isTextVariation(editorInfo, InputType.TYPE_TEXT_VARIATION_URI);
  }

  public static boolean isUriInput(EditorInfo editorInfo) {
    return isUri(editorInfo);
  }

  public static boolean isWebInput(EditorInfo editorInfo) {
    // Only text-class web variations count; a field of another class with the same bits does not.
    return isTextVariation(editorInfo, InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT,
        InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS,
        InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
  }

  /** A text field in which words of prose are written, e.g. a message or a note. */
  public static boolean isWritingField(EditorInfo editorInfo) {
    return isTextVariation(editorInfo, InputType.TYPE_TEXT_VARIATION_NORMAL,
        InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE, InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE,
        InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT, InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
  }

  /** A text field that takes words: not an address, password or filter. */
  public static boolean isWordInput(EditorInfo editorInfo) {
    // A filter field is excluded as well, by its variation.
    return isTextInput(editorInfo) && !isPasswordInput(editorInfo) && !isEmailAddress(editorInfo)
        && !isUri(editorInfo) && getInputType(editorInfo) != InputType.TYPE_TEXT_VARIATION_FILTER;
  }

  public static boolean isNoSuggestionsInput(EditorInfo editorInfo) {
    // The no-suggestions flag counts only in the text class.
    return isTextInput(editorInfo)
        && (inputType(editorInfo) & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0;
  }

  public static boolean shouldShowSuggestions(EditorInfo editorInfo) {
    // Suggestions need a text field that is neither a password nor flagged for no suggestions, so
    // a null editor gets none.
    return isTextInput(editorInfo) && !isPasswordInput(editorInfo)
        && !isNoSuggestionsInput(editorInfo);
  }

  public static boolean shouldDisableSuggestions(Context context, EditorInfo editorInfo) {
    // The exact negation of shouldShowSuggestions, so number and phone fields disable suggestions
    // too.
    return !shouldShowSuggestions(editorInfo);
  }

  public static boolean shouldEnableAutoCorrection(EditorInfo editorInfo) {
    // An email or URI field may show suggestions but gets no auto-correction, because isWordInput
    // rejects it.
    return shouldShowSuggestions(editorInfo) && isWordInput(editorInfo);
  }

  public static boolean allowsAutoCapital(EditorInfo editorInfo) {
    // Any one of the three capitalisation flags is enough, but only in a text field.
    return isTextInput(editorInfo) && (inputType(editorInfo)
        & (InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_CAP_WORDS
            | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)) != 0;
  }

  public static boolean isAsciiOnly(EditorInfo editorInfo) {
    return (imeOptions(editorInfo) & EditorInfo.IME_FLAG_FORCE_ASCII) != 0;
  }

  public static boolean isNoExtractUi(EditorInfo editorInfo) {
    return (imeOptions(editorInfo) & EditorInfo.IME_FLAG_NO_EXTRACT_UI) != 0;
  }

  public static boolean hasNoExtractUiFlag(EditorInfo editorInfo) {
    return isNoExtractUi(editorInfo);
  }

  public static boolean hasNoFullscreenFlag(EditorInfo editorInfo) {
    return (imeOptions(editorInfo) & EditorInfo.IME_FLAG_NO_FULLSCREEN) != 0;
  }

  /** Whether the editor asks the keyboard not to learn from what is typed (incognito). */
  public static boolean isNoPersonalizedSuggestions(EditorInfo editorInfo) {
    return (imeOptions(editorInfo) & EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING) != 0;
  }

  public static boolean isPrivateMode(Context context, EditorInfo editorInfo) {
    return isNoPersonalizedSuggestions(editorInfo);
  }

  /** Whether the editor lets the enter key carry its action (go, search, send...). */
  public static boolean hasImeActionFlag(EditorInfo editorInfo) {
    // True when IME_FLAG_NO_ENTER_ACTION is clear, which includes a null editor, whose options are
    // 0.
    return (imeOptions(editorInfo) & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0;
  }

  public static int getImeOptionsAction(EditorInfo editorInfo) {
    // Returns only the action bits, e.g. IME_ACTION_SEARCH, without the flags held in the other
    // bits.
    return imeOptions(editorInfo) & EditorInfo.IME_MASK_ACTION;
  }

  /** The editor action named, e.g. "search", or 0 if the name is unknown. */
  public static int getImeActionId(String actionName) {
    if (actionName == null) {
      return 0;
    }
    // The name is lower-cased with Locale.US so that names such as PREVIOUS still match under
    // locales whose case rules change the letter I.
    switch (actionName.toLowerCase(Locale.US)) {
      case "go":
        return EditorInfo.IME_ACTION_GO;
      case "search":
        return EditorInfo.IME_ACTION_SEARCH;
      case "send":
        return EditorInfo.IME_ACTION_SEND;
      case "next":
        return EditorInfo.IME_ACTION_NEXT;
      case "done":
        return EditorInfo.IME_ACTION_DONE;
      case "previous":
        return EditorInfo.IME_ACTION_PREVIOUS;
      default:
        return 0;
    }
  }

  /** Voice input is not offered in passwords or where the editor asks for no microphone. */
  public static boolean isVoiceInputAllowed(EditorInfo editorInfo) {
    String options = editorInfo == null ? null : editorInfo.privateImeOptions;
    // Any occurrence of noMicrophoneKey in the private options turns voice off; when there are no
    // options, voice is allowed.
    return !isPasswordInput(editorInfo)
        && (options == null || !options.contains("noMicrophoneKey"));
  }

  /** Editors without an input type take raw key events rather than text. */
  public static boolean prefersKeyEvents(EditorInfo editorInfo) {
    // Also true for a null editor, since it counts as TYPE_NULL.
    return inputType(editorInfo) == InputType.TYPE_NULL;
  }

  /** Editors without an input type get the dummy IME, which only sends key events. */
  public static boolean shouldUseDummyIme(Context context, EditorInfo editorInfo) {
    // Unlike prefersKeyEvents, this gives false for a null editor.
    return editorInfo != null && editorInfo.inputType == InputType.TYPE_NULL;
  }

  /** Typing into a text field closes the access points. */
  public static boolean shouldCloseAccessPoints(EditorInfo editorInfo) {
    return isTextInput(editorInfo);
  }

  /**
   * Whether {@code inputType} is a field where the user picks the keyboard, so the keyboard
   * chooser (dashboard) may be shown: a text field other than a password.
   */
  public static boolean isUserSwitchReason(int inputType) {
    // A throwaway EditorInfo lets the bare int go through the same class and password checks.
    EditorInfo editorInfo = new EditorInfo();
    editorInfo.inputType = inputType;
    return isTextInput(editorInfo) && !isPasswordInput(editorInfo);
  }

  /** Key events are queued until an input bundle is active for a remembered language. */
  public static boolean requiresKeyQueuing(String activeLanguageKey) {
    // Depends only on whether a language key is set: null or empty means no queuing.
    return !TextUtils.isEmpty(activeLanguageKey);
  }
}
