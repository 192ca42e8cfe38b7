package com.google.android.apps.inputmethod.hindi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.PreferenceManager;

import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;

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
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putBoolean("pref_key_english_prediction", true).commit();
    ImeDriver.Session session = new ImeDriver.Session("text", "hi");
    session.type("lang hello", false);
    assertTrue(session.candidates().toString(), session.candidates().contains("hello"));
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
