/*
 * Hosts the keyboard's header-based settings screen and holds it behind first-run setup.
 * onBuildHeaders loads settings_headers and sets headersBuilt, which checkFirstRun needs before it
 * will launch HindiFirstRunActivity; firstRunShown limits that launch to once per activity
 * instance. isValidFragment reloads the same header resource, so only fragments named there can be
 * opened. The usage-tips menu item picks a language-specific tutorial through
 * getTutorialResourceId and falls back to tutorial_default.
 */
package com.google.android.apps.inputmethod.hindi;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.google.android.apps.inputmethod.hindi.firstrun.HindiFirstRunActivity;
import com.google.android.apps.inputmethod.hindi.firstrun.IndicTutorialActivity;
import com.google.android.apps.inputmethod.libs.framework.core.LanguageUtil;
import com.google.android.apps.inputmethod.libs.framework.preference.AbstractSettingsActivity;
import com.google.android.apps.inputmethod.libs.logging.UserFeedbackActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ExperimentConfig;
import unnamed.PreferenceInitializer;
import unnamed.SetupStateChecker;
import unnamed.UsageTipsHelper;

/**
 * Main {@link android.preference.PreferenceActivity} for Delight IME. Contains settings that
 * users are able to tweak about the IME.
 */
public class SettingsActivity extends AbstractSettingsActivity {

  @Override
  public void onBuildHeaders(List<Header> target) {
    loadHeadersFromResource(R.xml.settings_headers, target);
    // The flag is set only after the load, so checkFirstRun never starts the first-run screen
    // before the headers exist.
    headersBuilt = true;
  }

  /** Updates the about summary with latest package versionName */
  @Override
  public void initializePreferenceItems(PreferenceScreen screen) {
    super.initializePreferenceItems(screen);
    try {
      Preference about = screen.findPreference(getString(
          com.google.android.apps.inputmethod.libs.delight4.R.string.setting_about_key));
      if (null != about) {
        // Reads this package's own info so the About item's summary shows the installed
        // versionName; if the lookup throws NameNotFoundException, the summary is left unchanged
        // and PreferenceInitializer still runs.
        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        about.setSummary(packageInfo.versionName);
      }
    } catch (PackageManager.NameNotFoundException e) {
    }
    new PreferenceInitializer(this).initializePreferenceItems(
        screen, com.google.android.apps.inputmethod.libs.delight4.R.string.setting_keyboard_key);
  }

  @Override
  protected boolean checkFirstRun() {
    // Returns true only when first run is complete. Otherwise it returns false and starts the
    // first-run activity at most once, and only when the headers are built, setup is not complete
    // and the user has not skipped first run.
    if (!HindiFirstRunActivity.isFirstRunComplete(this)) {
      // The first run activity is only started once the headers have been built.
      // firstRunShown is used to guard against doing it multiple times.
      if (headersBuilt && !firstRunShown && !SetupStateChecker.isSetupComplete(this)) {
        // Only show once.
        firstRunShown = true;

        // Start main first run activity. If the user has already indicated that they
        // skip firstrun, respect that.
        if (!HindiFirstRunActivity.isSkipped(this)) {
          startActivity(HindiFirstRunActivity.createIntent(this));
        }
      }
      return false;
    }
    return true;
  }

  /** Full settings: this activity with its headers. */
  @Override
  public Class<? extends Activity> getMainActivityClass() {
    return SettingsActivity.class;
  }

  /** Language settings: the first run, where the keyboards to offer are chosen. */
  @Override
  public Class<? extends Activity> getSecondaryActivityClass() {
    return HindiFirstRunActivity.class;
  }

  /** The manifest declares this activity as the launcher's. */
  @Override
  public boolean isAppIconEnabled() {
    return true;
  }

  @Override
  protected boolean isValidFragment(String fragmentName) {
    // Builds a fresh header list on every call instead of reusing onBuildHeaders' result, so the
    // check does not depend on headers having been built. A null name, or one that matches no
    // header's fragment, is rejected.
    List<Header> headers = new ArrayList<Header>();
    loadHeadersFromResource(R.xml.settings_headers, headers);
    for (Header header : headers) {
      if (fragmentName != null && fragmentName.equals(header.fragment)) {
        return true;
      }
    }
    return false;
  }

  protected Class<?> getFirstRunActivityClass() {
    return HindiFirstRunActivity.class;
  }

  protected Class<?> getFeedbackActivityClass() {
    return UserFeedbackActivity.class;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId()
        == com.google.android.apps.inputmethod.libs.delight4.R.id.action_usage_tips) {
      // tutorial_default remains the result when the helper says tips should not be shown, or when
      // no map entry matches the language.
      int tutorialResourceId = R.xml.tutorial_default;
      UsageTipsHelper tipsHelper = new UsageTipsHelper(this);
      if (tipsHelper.shouldShowTips()) {
        tutorialResourceId = getTutorialResourceId(
            this, LanguageUtil.getLanguageTagFromLocale(tipsHelper.getLanguage()));
      }
      IndicTutorialActivity.startTutorial(this, tutorialResourceId, null, false);
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  /** The tutorial of a language; for en-IN, the transliteration tutorial of its secondary one. */
  static int getTutorialResourceId(Context context, String language) {
    int tutorialResourceId = R.xml.tutorial_default;
    int tutorialMapsResId;
    // For en-IN, the lookup key becomes the experiment-configured secondary language (default
    // "en"), and the transliteration map is searched instead of the plain one.
    if ("en-IN".equals(language)) {
      // Transliteration (hinglish)
      language = ExperimentConfig.get(context).getString(
          "SECONDARY_LANGUAGE_FOR_EN_IN",
          "en");
      tutorialMapsResId = R.array.indic_tutorial_maps_transliteration;
    } else {
      tutorialMapsResId = R.array.indic_tutorial_maps;
    }
    TypedArray tutorialMaps = context.getResources().obtainTypedArray(tutorialMapsResId);
    // The array is read as flat pairs: an even index holds a language tag and the next index holds
    // its tutorial XML. The n - 1 bound skips a trailing unpaired entry; with length 5, i takes
    // only 0 and 2. The first matching tag wins.
    for (int i = 0, n = tutorialMaps.length(); i < n - 1; i += 2) {
      if (tutorialMaps.getString(i).equals(language)) {
        tutorialResourceId = tutorialMaps.getResourceId(i + 1, R.xml.tutorial_default);
        break;
      }
    }
    // Releasing the typed array after the loop covers both the break path and the no-match path.
    tutorialMaps.recycle();
    return tutorialResourceId;
  }
}
