/*
 * Drives the keyboard's first-run wizard and its tutorial through Robolectric activity
 * controllers, started the way the system would start them, and checks what each screen stores or
 * launches. setUp registers one input method with the shadow InputMethodManager. activate then
 * marks it enabled and, if asked, current, so each test can open the wizard at a chosen point of
 * activation. The wizard tests click the pager's own buttons and read the choices back from
 * ExperimentConfig. The reminder test follows the notification's pending intent back into the
 * wizard, and the tutorial tests reach IndicTutorialActivity from the settings menu and from a key
 * event.
 */
package com.google.android.apps.inputmethod.hindi.firstrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.TextView;

import com.google.android.apps.inputmethod.hindi.ImeDriver;
import com.google.android.apps.inputmethod.hindi.R;
import com.google.android.apps.inputmethod.hindi.SettingsActivity;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.BidiViewPager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ExperimentConfig;
import unnamed.InputMethodHelper;
import unnamed.SetupStateChecker;

/** The first run and the tutorial, started as Android starts them. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunAndTutorialTest {
  /**
   * The application and the single input method the shadow manager lists; both are rebuilt in
   * setUp before each test.
   */
  private Context app;
  private InputMethodInfo ime;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // Dropped first so nothing InputMethodHelper kept from an earlier test answers for this test's
    // shadowed lists.
    InputMethodHelper.clearCache();
    // Built for this package and the keyboard's service class; its id is what activate writes as
    // the default input method.
    ime = new InputMethodInfo(app.getPackageName(),
        "com.google.android.apps.inputmethod.hindi.HindiInputMethodService", "Hindi", null);
    // Only the installed list is set here; the enabled list stays empty until activate, so a test
    // that never calls it sees the keyboard as installed but not enabled.
    shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
        .setInputMethodInfoList(Collections.singletonList(ime));
  }

  /** The user enables the keyboard (step 1) and, if {@code choose}, picks it (step 2). */
  private void activate(boolean choose, String locale) {
    InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
    // Enabling is modelled by the enabled list alone; the second step also needs the
    // default-input-method setting and a current subtype.
    shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(ime));
    if (choose) {
      Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
          ime.getId());
      // The subtype's locale is what later tests set to "hi" to get the Hindi tutorial; with
      // choose false the locale is ignored and may be null.
      shadowOf(imm).setCurrentInputMethodSubtype(new InputMethodSubtype.InputMethodSubtypeBuilder()
          .setSubtypeLocale(locale).build());
    }
  }

  /**
   * Fails when the view has no click listener, since performClick returns false then.
   */
  private static void click(BidiViewPager pager, int id) {
    assertTrue(pager.findViewById(id).performClick());
  }

  @Test
  public void firstRunWalksItsPagesAndStoresTheChoices() {
    // setup() runs create, start and resume, so the pager is laid out and on its first page before
    // any click.
    HindiFirstRunActivity firstRun =
        Robolectric.buildActivity(HindiFirstRunActivity.class).setup().get();
    // A freshly built wizard already counts as set up for SetupStateChecker.
    assertTrue(SetupStateChecker.isSetupComplete(firstRun));
    BidiViewPager pager = firstRun.findViewById(R.id.first_run_pager);
    View next = firstRun.findViewById(R.id.next_button);
    View done = firstRun.findViewById(R.id.done_button);

    // Step 1: enable; its button opens the system's input-method list until it is enabled.
    assertEquals(0, pager.getCurrentItem());
    View enable = pager.findViewById(R.id.activation_primary_button);
    assertTrue(enable.isEnabled());
    enable.performClick();
    // The button launches the system's input-method settings; the test only reads that intent and
    // never returns from the screen.
    assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS,
        shadowOf(firstRun).getNextStartedActivity().getAction());
    activate(false, null);
    // Focus coming back to the first page is where the test expects it to notice the now-enabled
    // keyboard and turn its button off.
    pager.getChildAt(0).dispatchWindowFocusChanged(true);
    assertFalse(enable.isEnabled());

    next.performClick();
    // On the second page, with the keyboard enabled but not yet chosen, the button to pick it is
    // usable.
    assertTrue(pager.findViewById(R.id.activation_secondary_button).isEnabled());
    next.performClick();
    // Layouts: all are chosen at first; dropping QWERTY stores the other two for the keyboard.
    assertTrue(pager.findViewById(R.id.qwerty_checkmark).isSelected());
    // Touching the background toggles the layout; the checkmark only reflects the choice.
    click(pager, R.id.qwerty_background);
    assertFalse(pager.findViewById(R.id.qwerty_checkmark).isSelected());
    // Compared as a set, so the stored order of the two remaining layout keys does not matter; the
    // null default fails the check if nothing was stored.
    assertEquals(new HashSet<>(Arrays.asList("inscript", "indic_qwerty")),
        ExperimentConfig.getInstance(app).getStringSet(R.string.setting_keyboard_key, null));

    next.performClick();
    assertTrue(pager.findViewById(R.id.select_first_theme).isSelected());
    click(pager, R.id.select_second_theme);
    assertTrue(pager.findViewById(R.id.select_second_theme).isSelected());
    // Picking the second theme stores the lower-case key "dark" at once, with no Done needed.
    assertEquals("dark", ExperimentConfig.getInstance(app).getString(R.string.pref_key_theme_name));

    next.performClick();
    // On the last page Done replaces Next, which is hidden but keeps its space (INVISIBLE, not
    // GONE as in the tutorial).
    assertEquals(View.VISIBLE, done.getVisibility());
    assertEquals(View.INVISIBLE, next.getVisibility());
    pager.findViewById(R.id.metrics_check_box).performClick();
    // The checkbox must start unticked for this single click to leave the preference true.
    assertTrue(ExperimentConfig.getInstance(app).getBoolean(R.string.pref_key_user_metrics));
    done.performClick();
    assertTrue(firstRun.isFinishing());
  }

  @Test
  public void leavingTheFirstRunUnfinishedLeavesAReminderThatReopensIt() throws Exception {
    NotificationManager notifications =
        (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // Leaving through pause and stop, without Done or Skip, is what posts the reminder.
    Robolectric.buildActivity(HindiFirstRunActivity.class).setup().pause().stop();
    // The reminder is looked up with the package name as tag and id 1.
    Notification reminder = shadowOf(notifications).getNotification(app.getPackageName(), 1);
    assertEquals(app.getString(R.string.first_run_notification_title),
        shadowOf(reminder).getContentTitle().toString());

    // Sending the pending intent records the start on the application's shadow, not on an
    // activity's.
    reminder.contentIntent.send();
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(HindiFirstRunActivity.class.getName(), intent.getComponent().getClassName());
    // The wizard shown again takes its reminder away.
    Robolectric.buildActivity(HindiFirstRunActivity.class, intent).setup();
    // Checked under the same tag and id the reminder was posted with.
    assertNull(shadowOf(notifications).getNotification(app.getPackageName(), 1));
  }

  @Test
  public void firstRunResumesAfterTheDoneStepsAndSkipIsRemembered() {
    // Enabling and choosing are both done before the activity starts, so the wizard must open past
    // both activation pages.
    activate(true, "hi");
    HindiFirstRunActivity firstRun =
        Robolectric.buildActivity(HindiFirstRunActivity.class).setup().get();
    BidiViewPager pager = firstRun.findViewById(R.id.first_run_pager);
    // Item 2 is the layouts page, the first one after the two activation steps at items 0 and 1.
    assertEquals(2, pager.getCurrentItem());
    // isSkipped reads the remembered choice through the activity as a context, before and after
    // the click.
    assertFalse(HindiFirstRunActivity.isSkipped(firstRun));
    firstRun.findViewById(R.id.skip_button).performClick();
    assertTrue(HindiFirstRunActivity.isSkipped(firstRun));
    assertTrue(firstRun.isFinishing());
  }

  @Test
  public void usageTipsOpenTheTutorialOfTheCurrentLanguageAndPageThroughIt() {
    // The locale "hi" set here is what makes usage tips pick the Hindi tutorial.
    activate(true, "hi");
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    // clickMenuItem returns false if the settings menu has no such item.
    assertTrue(shadowOf(settings).clickMenuItem(R.id.action_usage_tips));
    Intent intent = shadowOf(settings).getNextStartedActivity();
    assertEquals(IndicTutorialActivity.class.getName(), intent.getComponent().getClassName());
    // The default 0 makes a missing extra fail, since it cannot equal a resource id.
    assertEquals(R.xml.tutorial_hindi, intent.getIntExtra("tutorial_id", 0));

    IndicTutorialActivity tutorial =
        Robolectric.buildActivity(IndicTutorialActivity.class, intent).setup().get();
    BidiViewPager pager = tutorial.findViewById(R.id.tutorial_pager);
    View next = tutorial.findViewById(R.id.next_button);
    View done = tutorial.findViewById(R.id.done_button);
    // The tutorial opens on the title page of the XML named in its intent.
    assertEquals(app.getString(R.string.tutorial_hindi_title),
        ((TextView) pager.findViewById(R.id.tutorial_page_title)).getText().toString());
    next.performClick();
    next.performClick();
    // Two clicks of Next reach item 2, the last page of this tutorial.
    assertEquals(2, pager.getCurrentItem());
    assertEquals(app.getString(R.string.tutorial_switch_text),
        ((TextView) pager.findViewById(R.id.tutorial_page_text)).getText().toString());
    assertEquals(View.VISIBLE, done.getVisibility());
    // Unlike the wizard's Next, the tutorial's is taken out of the layout on the last page.
    assertEquals(View.GONE, next.getVisibility());
    done.performClick();
    assertTrue(tutorial.isFinishing());
  }

  @Test
  public void tutorialKeyOpensTheTutorialOfTheKeyboardsLanguage() {
    ImeDriver.Session session = new ImeDriver.Session("text", "hi");
    // The key goes straight to the session's service, with no view or editor involved; the
    // language comes from the session's "hi".
    session.service.dispatchEvent(Event.obtainWithKeyData(new KeyData(-10049, null, null)));
    // The tutorial is started from the service, so the intent is read from the application's
    // shadow.
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(IndicTutorialActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals(R.xml.tutorial_hindi, intent.getIntExtra("tutorial_id", 0));
  }
}
