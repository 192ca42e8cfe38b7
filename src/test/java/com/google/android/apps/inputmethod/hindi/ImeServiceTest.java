/*
 * Drives the input method service through ImeDriver.Session, which is built from an editor input
 * type and a subtype locale, is fed space-separated key names through type and press, and is
 * checked through the editor text, the candidates and the current input bundle's id. Shared
 * preferences that turn keyboards or suggestions on are committed before the Session is built, so
 * the service reads them when it starts. The Config shadows put ImeDriver's manager and service
 * classes in place of the system ones, and their static fields record hide and switch requests for
 * the assertions.
 */
package com.google.android.apps.inputmethod.hindi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.RadioGroup;

import com.google.android.apps.inputmethod.libs.framework.core.AccessPointsViewHelper;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The keyboard service, started as the driver starts it, types into an editor. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ImeDriver.SystemInputMethodManager.class,
    ImeDriver.SystemInputMethodService.class})
public class ImeServiceTest {

  @Test
  public void romanLettersBecomeDevanagariOnTheHindiSubtype() {
    ImeDriver.Session session = new ImeDriver.Session("text", "hi");
    // The Roman word is transliterated to Devanagari, and the space key commits it with a trailing
    // space.
    session.type("namaste space", false);
    assertEquals("नमस्ते ", session.editor.getText().toString());
    // One delete removes only the trailing space and leaves the committed word whole.
    session.type("delete", false);
    assertEquals("नमस्ते", session.editor.getText().toString());
  }

  @Test
  public void languageKeySwitchesToEnglishWithWordCandidates() {
    // Without English prediction turned on, the English keyboard would offer no word candidates to
    // check.
    enableEnglishSuggestions();
    ImeDriver.Session session = new ImeDriver.Session("text", "hi");
    // The lang key moves from the Hindi keyboard to English, where the typed letters offer "hello"
    // as a candidate.
    session.type("lang hello", false);
    assertTrue(session.candidates().toString(), session.candidates().contains("hello"));
  }

  @Test
  public void spaceAfterAWordKeepsItOnTheSubtypesKeyboard() {
    enableEnglishSuggestions();
    ImeDriver.Session session = new ImeDriver.Session("text", "en_IN");
    // The en_IN subtype starts on the hinglish keyboard, not on a plain English one.
    assertEquals("hinglish", session.service.getCurrentInputBundle().imeDef.id);
    session.type("mera space naam ,", false);
    // The space commits "mera" with its space, and the comma commits "naam" with the comma joined
    // straight to it.
    assertEquals("mera naam,", session.editor.getText().toString());
    // Nothing may stay composing once the punctuation has committed the word.
    assertEquals("", session.composing());
  }

  @Test
  public void twelveKeyKeypadDecodesKeySequencesIntoWords() {
    enableEnglishSuggestions();
    // The keypad has to be exposed before the Session starts, or the en subtype would not open on
    // english_12keys.
    ImeDriver.exposeTwelveKeyKeypad();
    ImeDriver.Session session = new ImeDriver.Session("text", "en");
    assertEquals("english_12keys", session.service.getCurrentInputBundle().imeDef.id);
    // On the standard phone keypad, 4 3 5 5 6 carry the letters h e l l o, so the decoder ranks
    // "hello" first.
    session.type("4 3 5 5 6", false);
    assertEquals("hello", session.candidates().get(0));
    // The 0 key commits the top candidate followed by a space.
    session.type("0", false);
    assertEquals("hello ", session.editor.getText().toString());
    // The keypad's own keys decode the same way.
    for (int keyCode : new int[] {KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_5}) {
      // Hardware key codes 4, 3 and 5 go through onKeyDown and onKeyUp, and the prefix "hel" they
      // decode to offers "help".
      session.service.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
      session.service.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
      session.settle();
    }
    assertTrue(session.candidates().toString(), session.candidates().contains("help"));
  }

  @Test
  public void nextKeyboardKeyWalksTheOfferedKeyboardsWithTheChosenHindiOnes() {
    // Settings > Keyboards with QWERTY and Inscript chosen, as the settings screen stores it.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putStringSet("selected_keyboards", new HashSet<>(Arrays.asList("qwerty", "inscript")))
        .commit();
    // The Session is built after the chosen keyboards are committed, so the next key's cycle
    // includes them.
    ImeDriver.Session session = new ImeDriver.Session("text", "hi");
    List<String> walked = new ArrayList<>();
    // Each next press records the keyboard it lands on, until the walk returns to the starting
    // hindi_transliteration keyboard.
    do {
      session.type("next", false);
      walked.add(session.service.getCurrentInputBundle().imeDef.id);
    } while (!walked.get(walked.size() - 1).equals("hindi_transliteration"));
    // The expected list is the whole cycle in order, starting from the keyboard after
    // hindi_transliteration.
    assertEquals(Arrays.asList("hindi_inscript", "hindi_handwriting", "hinglish",
        "english_qwerty", "latin_qwerty", "english_app_completions", "hindi_transliteration"),
        walked);
    // One more next press lands on hindi_inscript, the first keyboard of the cycle, where the क
    // key types itself.
    session.type("next क", false);
    assertEquals("क", session.editor.getText().toString());
  }

  @Test
  public void hindiAsSecondaryLanguageGivesEnglishIndiaHindiTransliteration() {
    ImeDriver.Session session = new ImeDriver.Session("text", "en_IN");
    // This key code opens the secondary-language dialog, as secondaryLanguageKeyShowsItsDialog
    // checks.
    session.service.dispatchEvent(Event.obtainWithKeyData(new KeyData(-10048, null, null)));
    ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.secondary_language_group))
        .check(R.id.secondary_language_hi);
    // Checking the Hindi radio button switches the input bundle straight away, with no further
    // key.
    assertEquals("hinglish_hindi", session.service.getCurrentInputBundle().imeDef.id);
    // One tap on the access points key enters the transliteration mode; closing leaves it.
    session.type("अ mera space", false);
    // After the अ access point, "mera" is transliterated and the space commits it.
    assertEquals("मेरा ", session.editor.getText().toString());
    session.type("× kya", false);
    // The × key closes the mode, so "kya" stays in Roman letters.
    assertEquals("मेरा kya", session.editor.getText().toString());
  }

  @Test
  public void accessPointsBarOpensAndEachAccessPointDoesItsJob() {
    ImeDriver.Session session = new ImeDriver.Session("text", "hi");
    // The "+" key opens the access points bar, and press then taps the access point with that
    // name.
    session.type("+", false);
    session.press("Settings");
    assertEquals(SettingsActivity.class.getName(),
        shadowOf(session.service).getNextStartedActivity().getComponent().getClassName());
    session.type("+", false);
    session.press("One-handed");
    // In one-handed mode the keyboard body is narrower than 1080, the full width in this test.
    assertTrue(session.body().getWidth() < 1080);
    View inputView = session.service.inputView;
    inputView.findViewById(R.id.keyboard_side_frame_switch_side_button).performClick();
    assertTrue(session.service.oneHandedModeManager.isInLeftHandedMode());
    // The layout button leaves one-handed mode, and after settle the body is back to the full 1080
    // width.
    inputView.findViewById(R.id.keyboard_side_frame_switch_layout_button).performClick();
    session.settle();
    assertEquals(1080, session.body().getWidth());
    // hideRequests is static and shared by every test, so it is reset to 0 before the single hide
    // is counted.
    ImeDriver.SystemInputMethodService.hideRequests = 0;
    session.type("+", false);
    session.press("Hide keyboard");
    assertEquals(1, ImeDriver.SystemInputMethodService.hideRequests);
  }

  @Test
  public void accessPointsHintShowsTheirIconsFiveMinutesAfterTheFirstStart() {
    // The keyboard first started five minutes ago.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putLong("pref_key_access_points_last_notify_time",
            System.currentTimeMillis() - Duration.ofMinutes(5).toMillis())
        .commit();
    ImeDriver.Session session = new ImeDriver.Session("text", "hi");
    // hintView is read from the bar helper because it becomes null once the hint is dismissed.
    AccessPointsViewHelper bar = session.service.accessPointsManager.viewHelper;
    // An icon for each access point listed.
    assertEquals(session.service.accessPointsManager.accessPointIds.size(),
        bar.hintView.hintContainer.getChildCount());
    // Five seconds on the main looper let the hint time out and be removed.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    assertNull(bar.hintView);
    // Shown once, the next hint waits a day.
    session.type("next", false);
    // Switching keyboards brings no second hint, because the shown hint stored a new notify time.
    assertNull(bar.hintView);
  }

  @Test
  public void voiceKeyHandsOverToAnEnabledVoiceInputMethod() {
    ImeDriver.Session session = new ImeDriver.Session("text", "hi");
    // With no voice input method enabled, the voice key can only show a dialog.
    session.press("voice");
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    ShadowDialog.getLatestDialog().dismiss();
    // A voice input method the user has enabled.
    ResolveInfo voiceService = new ResolveInfo();
    voiceService.serviceInfo = new ServiceInfo();
    voiceService.serviceInfo.packageName = "com.google.android.voice";
    voiceService.serviceInfo.name = "com.google.android.voice.VoiceInputMethod";
    voiceService.serviceInfo.applicationInfo = new ApplicationInfo();
    // The fake input method has a single subtype whose mode is "voice", the mode the voice key
    // searches for.
    InputMethodInfo voice = new InputMethodInfo(voiceService, false, null,
        Collections.singletonList(new InputMethodSubtype.InputMethodSubtypeBuilder()
            .setSubtypeMode("voice").build()), 0, false);
    InputMethodManager system = session.service.getSystemService(InputMethodManager.class);
    List<InputMethodInfo> enabled = new ArrayList<>(system.getEnabledInputMethodList());
    enabled.add(voice);
    // The shadow manager's enabled list is replaced with the system's list plus the voice method.
    shadowOf(system).setEnabledInputMethodInfoList(enabled);
    session.press("voice");
    // switchedTo holds the id of the input method the service asked to switch to.
    assertEquals(voice.getId(), ImeDriver.SystemInputMethodManager.switchedTo);
  }

  @Test
  public void completionsTheAppGivesAreShownAndOneIsChosen() {
    ImeDriver.Session session = new ImeDriver.Session("text", "en");
    // From the en subtype, two next presses reach the app-completions keyboard, and "m" is typed
    // there.
    session.type("next next m", false);
    assertEquals("english_app_completions", session.service.getCurrentInputBundle().imeDef.id);
    // These are completions as an app would send them, and settle lets the service show them.
    session.service.onDisplayCompletions(new CompletionInfo[] {
        new CompletionInfo(1, 0, "Mumbai"), new CompletionInfo(2, 1, "Mysore")});
    session.settle();
    assertEquals(Arrays.asList("Mumbai", "Mysore"), session.candidates());
    session.press("Mysore");
    // Choosing a completion replaces the composing "m", so the editor holds only "Mysore".
    assertEquals("Mysore", session.editor.getText().toString());
  }

  // commit writes the preference synchronously, so a Session built afterwards reads prediction as
  // on.
  private static void enableEnglishSuggestions() {
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putBoolean("pref_key_english_prediction", true).commit();
  }

  @Test
  public void passwordFieldGetsThePasswordKeyboard() {
    // A password input type picks the password keyboard even though the subtype is hi.
    ImeDriver.Session session = new ImeDriver.Session("password", "hi");
    assertEquals("password", session.service.getCurrentInputBundle().imeDef.id);
    session.type("ab", false);
    assertEquals("ab", session.editor.getText().toString());
  }

  @Test
  public void secondaryLanguageKeyShowsItsDialog() {
    ImeDriver.Session session = new ImeDriver.Session("text", "en_IN");
    session.service.dispatchEvent(Event.obtainWithKeyData(new KeyData(-10048, null, null)));
    assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }
}
