package com.google.android.apps.inputmethod.hindi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.widget.RadioGroup;

import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The keyboard service, started as the driver starts it, types into an editor. */
@RunWith(RobolectricTestRunner.class)
public class ImeServiceTest {

  @Test
  public void romanLettersBecomeDevanagariOnTheHindiSubtype() {
    ImeDriver.Session session = new ImeDriver.Session("text", "hi");
    session.type("namaste space", false);
    assertEquals("नमस्ते ", session.editor.getText().toString());
    session.type("delete", false);
    assertEquals("नमस्ते", session.editor.getText().toString());
  }

  @Test
  public void languageKeySwitchesToEnglishWithWordCandidates() {
    enableEnglishSuggestions();
    ImeDriver.Session session = new ImeDriver.Session("text", "hi");
    session.type("lang hello", false);
    assertTrue(session.candidates().toString(), session.candidates().contains("hello"));
  }

  @Test
  public void spaceAfterAWordKeepsItOnTheSubtypesKeyboard() {
    enableEnglishSuggestions();
    ImeDriver.Session session = new ImeDriver.Session("text", "en_IN");
    assertEquals("hinglish", session.service.getCurrentInputBundle().imeDef.id);
    session.type("mera space naam ,", false);
    assertEquals("mera naam,", session.editor.getText().toString());
    assertEquals("", session.composing());
  }

  @Test
  public void twelveKeyKeypadDecodesKeySequencesIntoWords() {
    enableEnglishSuggestions();
    ImeDriver.exposeTwelveKeyKeypad();
    ImeDriver.Session session = new ImeDriver.Session("text", "en");
    assertEquals("english_12keys", session.service.getCurrentInputBundle().imeDef.id);
    session.type("4 3 5 5 6", false);
    assertEquals("hello", session.candidates().get(0));
    session.type("0", false);
    assertEquals("hello ", session.editor.getText().toString());
    // The keypad's own keys decode the same way.
    for (int keyCode : new int[] {KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_5}) {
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
    ImeDriver.Session session = new ImeDriver.Session("text", "hi");
    List<String> walked = new ArrayList<>();
    do {
      session.type("next", false);
      walked.add(session.service.getCurrentInputBundle().imeDef.id);
    } while (!walked.get(walked.size() - 1).equals("hindi_transliteration"));
    assertEquals(Arrays.asList("hindi_inscript", "hindi_handwriting", "hinglish",
        "english_qwerty", "latin_qwerty", "english_app_completions", "hindi_transliteration"),
        walked);
    session.type("next क", false);
    assertEquals("क", session.editor.getText().toString());
  }

  @Test
  public void hindiAsSecondaryLanguageGivesEnglishIndiaHindiTransliteration() {
    ImeDriver.Session session = new ImeDriver.Session("text", "en_IN");
    session.service.dispatchEvent(Event.obtainWithKeyData(new KeyData(-10048, null, null)));
    ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.secondary_language_group))
        .check(R.id.secondary_language_hi);
    assertEquals("hinglish_hindi", session.service.getCurrentInputBundle().imeDef.id);
    // What the transliteration access point sends.
    session.service.dispatchEvent(
        Event.obtainWithKeyData(new KeyData(-10025, null, "transliteration")));
    session.type("mera space", false);
    assertEquals("मेरा ", session.editor.getText().toString());
  }

  @Test
  public void completionsTheAppGivesAreShownAndOneIsChosen() {
    ImeDriver.Session session = new ImeDriver.Session("text", "en");
    session.type("next next m", false);
    assertEquals("english_app_completions", session.service.getCurrentInputBundle().imeDef.id);
    session.service.onDisplayCompletions(new CompletionInfo[] {
        new CompletionInfo(1, 0, "Mumbai"), new CompletionInfo(2, 1, "Mysore")});
    session.settle();
    assertEquals(Arrays.asList("Mumbai", "Mysore"), session.candidates());
    session.press("Mysore");
    assertEquals("Mysore", session.editor.getText().toString());
  }

  private static void enableEnglishSuggestions() {
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putBoolean("pref_key_english_prediction", true).commit();
  }

  @Test
  public void passwordFieldGetsThePasswordKeyboard() {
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
