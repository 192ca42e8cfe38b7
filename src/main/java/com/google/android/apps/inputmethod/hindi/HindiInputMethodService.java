package com.google.android.apps.inputmethod.hindi;

import android.app.AlertDialog;
import android.view.View;
import android.widget.RadioGroup;

import com.google.android.apps.inputmethod.hindi.firstrun.IndicTutorialActivity;
import com.google.android.apps.inputmethod.hindi.widget.SelectSecondaryLanguageDialog;
import com.google.android.apps.inputmethod.libs.framework.core.GoogleInputMethodService;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;

/**
 * The app's keyboard service: the framework's service with the Hindi app's own parts, the
 * dialog choosing the secondary language of English (India) among them.
 */
public class HindiInputMethodService extends GoogleInputMethodService
    implements SelectSecondaryLanguageDialog.OnLanguageSelectedListener {
  /** The secondary language of English (India), as a language tag; English by default. */
  public static final String PREF_SECONDARY_LANGUAGE = "SECONDARY_LANGUAGE_FOR_EN_IN";

  private final SelectSecondaryLanguageDialog secondaryLanguageDialog =
      new SelectSecondaryLanguageDialog();

  @Override
  public void showSelectSecondaryLanguageDialog() {
    if (inputView == null) {
      return;
    }
    final SelectSecondaryLanguageDialog dialog = secondaryLanguageDialog;
    dialog.dismiss();
    dialog.anchorView = inputView;
    dialog.contentView = View.inflate(this, R.layout.select_secondary_language_dialog, null);
    RadioGroup group = (RadioGroup) dialog.contentView.findViewById(R.id.secondary_language_group);
    dialog.trimRadioLabels(this, group);
    dialog.selectLanguage(group, preferenceStore.getString(PREF_SECONDARY_LANGUAGE, "en"));
    group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        onLanguageSelected((String) radioGroup.findViewById(checkedId).getTag());
        dialog.dismiss();
      }
    });
    dialog.dialog = new AlertDialog.Builder(this)
        .setTitle(R.string.secondary_language_title)
        .setView(dialog.contentView)
        .create();
    SelectSecondaryLanguageDialog.showDialogWithToken(dialog.dialog, inputView.getWindowToken());
  }

  @Override
  public void onLanguageSelected(String languageTag) {
    preferenceStore.putString(PREF_SECONDARY_LANGUAGE, languageTag);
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
    secondaryLanguageDialog.dismiss();
    super.onFinishInputView(finishingInput);
  }
}
