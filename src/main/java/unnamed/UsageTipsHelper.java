/*
 * Reports this input method's setup progress using InputMethodHelper and the secure settings. The
 * second step counts only once the first is done and the id in the default input method setting
 * equals this method's id. shouldShowTips and getLanguage both read the current subtype.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;

import java.util.Locale;

/**
 * The setup state of this app's input method, and the language usage tips are shown for: the
 * first step is enabling the input method, the second choosing it as the current one.
 */
public final class UsageTipsHelper {
  private final Context context;
  private final InputMethodHelper inputMethodHelper;

  public UsageTipsHelper(Context context) {
    this.context = context;
    inputMethodHelper = new InputMethodHelper(context);
  }

  public boolean isFirstStepDone() {
    return inputMethodHelper.isEnabled();
  }

  public boolean isSecondStepDone() {
    InputMethodInfo info = inputMethodHelper.getInputMethodInfo();
    // A missing InputMethodInfo makes this step count as not done, before any id is compared.
    return isFirstStepDone() && info != null && info.getId().equals(Settings.Secure.getString(
        context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD));
  }

  /** Tips follow the current subtype, so they are shown only while this input method is current. */
  public boolean shouldShowTips() {
    return isSecondStepDone() && inputMethodHelper.getCurrentSubtype() != null;
  }

  /** The locale of the current subtype, e.g. en_IN; null without one. */
  public Locale getLanguage() {
    return InputMethodSubtypeUtils.parseLocale(
        InputMethodSubtypeUtils.getLocaleString(inputMethodHelper.getCurrentSubtype()));
  }
}
