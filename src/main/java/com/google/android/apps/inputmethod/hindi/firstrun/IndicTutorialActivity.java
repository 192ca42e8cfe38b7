/*
 * Tutorial screen for the Hindi keyboard. It starts the shared tutorial flow with this class,
 * applies an icon picked by a string resource, and reports a language mask built from the current
 * input method subtype. getLanguageMask gets that subtype through getCurrentSubtype, which queries
 * a new InputMethodHelper each time, and onPause clears that helper's cache.
 */
package com.google.android.apps.inputmethod.hindi.firstrun;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodSubtype;

import unnamed.BitmapUtils;
import unnamed.ExperimentConfig;
import unnamed.InputMethodHelper;
import unnamed.InputMethodSubtypeUtils;
import unnamed.LanguageStateUtils;
import unnamed.TutorialActivity;
import com.google.android.apps.inputmethod.hindi.R;

/**
 * Hindi Version of TutorialActivity.
 */
public class IndicTutorialActivity extends TutorialActivity {

  /**
   * Delegates to TutorialActivity.launchTutorial and passes this class, so the shared launcher
   * opens this variant.
   */
  public static boolean startTutorial(Context context, int source, String languageCode,
      boolean newTask) {
    return TutorialActivity.launchTutorial(context, IndicTutorialActivity.class, source,
        languageCode, newTask);
  }

  @Override
  protected final void setupTutorialView() {
    BitmapUtils.applyIcon(this,
        BitmapUtils.loadIcon(this, R.array.tutorial_icons, getString(R.string.tutorial_icon_name)));
  }

  @Override
  protected void onPause() {
    InputMethodHelper.clearCache();
    super.onPause();
  }

  @Override
  protected final InputMethodSubtype getCurrentSubtype() {
    InputMethodHelper ime = new InputMethodHelper(this);
    return ime.getCurrentSubtype();
  }

  @Override
  protected final long getLanguageMask() {
    // When the input method is not enabled, the fixed constant mask is returned without looking at
    // any subtype.
    if (!new InputMethodHelper(this).isEnabled()) {
      return 0x200000000000000L;
    }

    InputMethodSubtype currentSubtype = getCurrentSubtype();
    if (currentSubtype == null) {
      return 0;
    }

    String languageTag = InputMethodSubtypeUtils.getLanguageTag(currentSubtype);
    // Special handling of en-IN
    if ("en-IN".equals(languageTag)) {
      String secondaryLanguage = ExperimentConfig.getInstance(this).getString(
          "SECONDARY_LANGUAGE_FOR_EN_IN");
      if (!TextUtils.isEmpty(secondaryLanguage)) {
        return 0x200000000000000L
            | LanguageStateUtils.getLanguageBit(secondaryLanguage);
      } else {
        return 0x200000000000000L;
      }
    } else {
      // Any other tag maps straight to its single language bit.
      return LanguageStateUtils.getLanguageBit(languageTag);
    }
  }
}
