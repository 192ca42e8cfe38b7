/*
 * Builds the settings, licence, TV and feedback activities with Robolectric, as Android would
 * start them, and checks that their screens fill in and that what they store reaches the keyboard
 * through ExperimentConfig. The screen helper returns the preference screen of an activity's first
 * PreferenceFragment. Each check of a started activity reads the started-activity queue in order,
 * so intents left over from an earlier step have to be drained first.
 */
package com.google.android.apps.inputmethod.hindi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.android.apps.inputmethod.hindi.firstrun.HindiFirstRunActivity;
import com.google.android.apps.inputmethod.hindi.preference.TVPreferenceActivity;
import com.google.android.apps.inputmethod.libs.framework.core.LicenseActivity;
import com.google.android.apps.inputmethod.libs.tv.MiniBrowserActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

import unnamed.ExperimentConfig;
import unnamed.FeedbackApi;

/** The settings screens open as Android starts them and store what the keyboard reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

  /**
   * Returns the preference screen of the first PreferenceFragment it finds, and throws an
   * AssertionError when there is none so the test fails with a message.
   */
  private static PreferenceScreen screen(Activity activity) {
    for (Fragment fragment : activity.getFragmentManager().getFragments()) {
      if (fragment instanceof PreferenceFragment) {
        return ((PreferenceFragment) fragment).getPreferenceScreen();
      }
    }
    throw new AssertionError("no preference fragment");
  }

  @Test
  public void headersOpenTheirScreensAndPreferencesReachTheKeyboard() {
    // A first start with the keyboard not set up queues HindiFirstRunActivity before anything
    // else.
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    // The keyboard is not set up yet, so the first run is started.
    assertEquals(HindiFirstRunActivity.class.getName(),
        shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    List<PreferenceActivity.Header> headers = new ArrayList<>();
    settings.onBuildHeaders(headers);
    assertEquals(4, headers.size());
    for (PreferenceActivity.Header header : headers) {
      // Builds the intent the activity would use for this header, then sets the class so
      // Robolectric starts SettingsActivity with the header's fragment extras.
      Intent intent = settings.onBuildStartFragmentIntent(
          header.fragment, header.fragmentArguments, 0, 0);
      intent.setClass(RuntimeEnvironment.getApplication(), SettingsActivity.class);
      SettingsActivity opened = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
      PreferenceScreen screen = screen(opened);
      assertTrue(header.fragment, screen.getPreferenceCount() > 0);
      CheckBoxPreference popup = (CheckBoxPreference) screen.findPreference(
          opened.getString(R.string.pref_key_show_popup_on_keypress_default));
      // The popup preference is on only some screens, so the write-through is checked only where
      // it is found.
      if (popup != null) {
        // Toggling the check box has to store the same value under the key the keyboard reads from
        // ExperimentConfig.
        popup.setChecked(!popup.isChecked());
        assertEquals(popup.isChecked(), ExperimentConfig.getInstance(opened)
            .getBoolean(R.string.pref_key_show_popup_on_keypress_default));
      }
    }
  }

  @Test
  public void keysVibrateForTheStoredLengthOnlyWhileVibrationIsOn() {
    ImeDriver.Session session = new ImeDriver.Session("text", "en_IN");
    ShadowVibrator vibrator = shadowOf(
        (Vibrator) session.service.getSystemService(Context.VIBRATOR_SERVICE));
    // Stored as the keyboard screen stores them: a check box and a list position's value.
    ExperimentConfig prefs = ExperimentConfig.getInstance(session.service);
    prefs.putBoolean(R.string.pref_key_vibrate_on_keypress, true);
    // The duration is stored as a string, as a list preference stores its value, and the keyboard
    // reads it as milliseconds.
    prefs.putString(R.string.pref_key_vibration_duration, "40");
    session.press("a");
    assertEquals(40, vibrator.getMilliseconds());
    prefs.putString(R.string.pref_key_vibration_duration, "10");
    session.press("a");
    assertEquals(10, vibrator.getMilliseconds());
    prefs.putBoolean(R.string.pref_key_vibrate_on_keypress, false);
    // reset clears the last recorded duration, so 0 proves that no vibration happened after the
    // switch was turned off.
    ShadowVibrator.reset();
    session.press("a");
    assertEquals(0, vibrator.getMilliseconds());
  }

  @Test
  public void menuItemsOpenWhatTheyNameAndAboutShowsTheVersion() {
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    // Drains the first-run intent so the next read returns the intent started by the menu item.
    shadowOf(settings).getNextStartedActivity();
    assertTrue(shadowOf(settings).clickMenuItem(R.id.menu_full_settings));
    assertEquals(SettingsActivity.class.getName(),
        shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    assertTrue(shadowOf(settings).clickMenuItem(R.id.menu_language_settings));
    assertEquals(HindiFirstRunActivity.class.getName(),
        shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    assertTrue(shadowOf(settings).clickMenuItem(R.id.menu_learn_more));
    // The learn-more intent is started as a SettingsActivity, whose about preference shows the
    // version "0.1" as its summary.
    SettingsActivity about = Robolectric.buildActivity(
        SettingsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    assertEquals("0.1", screen(about).findPreference("setting_about").getSummary().toString());
  }

  @Test
  public void licenceTvSettingsAndFeedbackScreensWork() {
    LicenseActivity licence = Robolectric.buildActivity(LicenseActivity.class).setup().get();
    WebView web = licence.findViewById(R.id.license_web_view);
    // The licence screen loads the bundled licences page from the app's assets.
    assertEquals("file:///android_asset/licenses.html", shadowOf(web).getLastLoadedUrl());

    TVPreferenceActivity tv = Robolectric.buildActivity(TVPreferenceActivity.class).setup().get();
    ListFragment list = null;
    // The loop keeps the last ListFragment the TV activity holds.
    for (Fragment fragment : tv.getFragmentManager().getFragments()) {
      if (fragment instanceof ListFragment) {
        list = (ListFragment) fragment;
      }
    }
    ListView view = list.getListView();
    assertEquals(4, view.getAdapter().getCount());
    // The entry at position 1 starts MiniBrowserActivity.
    list.onListItemClick(view, null, 1, 1);
    assertEquals(MiniBrowserActivity.class.getName(),
        shadowOf(tv).getNextStartedActivity().getComponent().getClassName());

    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    // The feedback activity class comes from the settings activity and is started with an intent
    // naming that class.
    Robolectric.buildActivity(
        settings.getFeedbackActivityClass().asSubclass(Activity.class),
        new Intent(settings, settings.getFeedbackActivityClass())).setup();
    // Idling the main looper runs the posted feedback work, which leaves FeedbackApi.lastReport
    // set.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertNotNull(FeedbackApi.lastReport);
    assertEquals(settings.getPackageName() + ".USER_INITIATED_FEEDBACK_REPORT",
        FeedbackApi.lastReport.description);
  }

  @Test
  public void spellCheckerSettingsShowTheirPreference() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
    // These extras make SettingsActivity show the spell checker fragment alone, with headers
    // hidden and an empty arguments bundle.
    intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
        "com.google.android.apps.inputmethod.hindi.spellchecker.HinglishSpellCheckerSettingsFragment");
    intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
    intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, new Bundle());
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    assertTrue(screen(settings).getPreferenceCount() > 0);
  }
}
