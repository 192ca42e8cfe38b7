/*
 * Adds the Hindi app's choices to the framework keyboard service. A dialog over the keyboard lets
 * the user pick the secondary language of English (India), and the choice is stored under
 * PREF_SECONDARY_LANGUAGE. isInputBundleEnabled reads that choice back to decide which language
 * bundle English (India) offers. onLanguageSelected writes the preference and then resets the
 * prime keyboard type, so the bundle manager sees the new choice. The same stored settings decide
 * which Hindi keyboards are offered, and finishing the input view dismisses the dialog.
 */
package com.google.android.apps.inputmethod.hindi;

import android.app.AlertDialog;
import android.view.View;
import android.widget.RadioGroup;

import com.google.android.apps.inputmethod.hindi.firstrun.IndicTutorialActivity;
import com.google.android.apps.inputmethod.hindi.widget.SelectSecondaryLanguageDialog;
import com.google.android.apps.inputmethod.libs.framework.core.GoogleInputMethodService;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;

import java.util.Arrays;

import unnamed.StringArrays;

/**
 * The app's keyboard service: the framework's service with the Hindi app's own parts, the
 * dialog choosing the secondary language of English (India) among them.
 */
public class HindiInputMethodService extends GoogleInputMethodService
    implements SelectSecondaryLanguageDialog.OnLanguageSelectedListener {
  /** The secondary language of English (India), as a language tag; English by default. */
  public static final String PREF_SECONDARY_LANGUAGE = "SECONDARY_LANGUAGE_FOR_EN_IN";

  /**
   * One dialog object serves every showing; each call dismisses what it showed before, then
   * refills its anchor, content and AlertDialog.
   */
  private final SelectSecondaryLanguageDialog secondaryLanguageDialog =
      new SelectSecondaryLanguageDialog();

  @Override
  public void showSelectSecondaryLanguageDialog() {
    // The dialog is anchored to the keyboard and shown with its window token, so with no input
    // view there is nothing to show it on.
    if (inputView == null) {
      return;
    }
    final SelectSecondaryLanguageDialog dialog = secondaryLanguageDialog;
    dialog.dismiss();
    dialog.anchorView = inputView;
    dialog.contentView = View.inflate(this, R.layout.select_secondary_language_dialog, null);
    RadioGroup group = (RadioGroup) dialog.contentView.findViewById(R.id.secondary_language_group);
    dialog.trimRadioLabels(this, group);
    // The radio button whose tag matches the stored language starts checked; "en" is used when
    // nothing is stored.
    dialog.selectLanguage(group, preferenceStore.getString(PREF_SECONDARY_LANGUAGE, "en"));
    group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Each radio button's tag is its language tag, so the checked button's tag is stored
        // directly; choosing also closes the dialog.
        onLanguageSelected((String) radioGroup.findViewById(checkedId).getTag());
        dialog.dismiss();
      }
    });
    dialog.dialog = new AlertDialog.Builder(this)
        .setTitle(R.string.secondary_language_title)
        .setView(dialog.contentView)
        .create();
    // The keyboard service has no activity window of its own, so the dialog is attached through
    // the input view's window token.
    SelectSecondaryLanguageDialog.showDialogWithToken(dialog.dialog, inputView.getWindowToken());
  }

  @Override
  public void onLanguageSelected(String languageTag) {
    // The language is stored first so that whatever reads PREF_SECONDARY_LANGUAGE afterwards,
    // including isInputBundleEnabled, sees the new choice.
    preferenceStore.putString(PREF_SECONDARY_LANGUAGE, languageTag);
    // With Hindi, one tap on the access points key enters its transliteration mode.
    preferenceStore.putBoolean(R.string.pref_key_access_points_one_tap_search_enabled,
        "hi".equals(languageTag));
    // English (India) offers the bundle of the new language at once.
    inputBundleManager.setPrimeKeyboardType(getCurrentPrimeKeyboardType());
  }

  /**
   * The Hindi keyboards offered are those chosen in the settings (all while none is stored), and
   * English (India) offers the bundle of its secondary language.
   */
  @Override
  public boolean isInputBundleEnabled(ImeDef imeDef) {
    // keyboard_bundle_ids and keyboard_ids are parallel arrays: the bundle's index in the first
    // picks its settings id in the second.
    int keyboard = Arrays.asList(getResources().getStringArray(R.array.keyboard_bundle_ids))
        .indexOf(imeDef.id);
    if (keyboard >= 0) {
      String[] keyboardIds = getResources().getStringArray(R.array.keyboard_ids);
      // The bundle is enabled only when its keyboard's id is in the stored set.
      return preferenceStore.getStringSet(R.string.setting_keyboard_key,
          StringArrays.toSet(keyboardIds)).contains(keyboardIds[keyboard]);
    }
    String[] languageBundles = getResources().getStringArray(R.array.secondary_language_bundles);
    // secondary_language_bundles holds pairs of a language tag followed by a bundle id. With four
    // entries the loop looks at i = 0 and 2, and stopping before length - 1 skips an unpaired last
    // entry. A matched bundle is enabled only when its tag equals the stored language ("en" when
    // none is stored).
    for (int i = 0; i < languageBundles.length - 1; i += 2) {
      if (languageBundles[i + 1].equals(imeDef.id)) {
        return languageBundles[i].equals(preferenceStore.getString(PREF_SECONDARY_LANGUAGE, "en"));
      }
    }
    // Bundles in neither list keep the framework's rule.
    return super.isInputBundleEnabled(imeDef);
  }

  /**
   * The tutorial key (-10049): the usage tips of the input method's language, chosen as the
   * settings' usage-tips menu chooses them (English (India): by its secondary language).
   */
  @Override
  public void showTutorial(ImeDef imeDef) {
    IndicTutorialActivity.startTutorial(this,
        SettingsActivity.getTutorialResourceId(this, imeDef.language), imeDef.imeId, true);
  }

  @Override
  public void onFinishInputView(boolean finishingInput) {
    // The dialog is closed first so it does not stay up after the keyboard view finishes.
    secondaryLanguageDialog.dismiss();
    super.onFinishInputView(finishingInput);
  }
}
