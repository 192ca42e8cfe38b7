/*
 * Builds each input method named in the ime_list XML resource from its class name, as the keyboard
 * does, and types keys into it to check the composing text, candidates and committed text. A Proxy
 * implements IImeDelegate and records the calls of interest into fields the assertions read, so
 * the IME never needs a real editor or keyboard view. Each typing step first waits for the IME's
 * own work and then drains the main looper, and only then asks for candidates, because results can
 * arrive on either.
 */
package com.google.android.apps.inputmethod.hindi.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.google.android.apps.inputmethod.hindi.R;
import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.IIme;
import com.google.android.apps.inputmethod.libs.framework.core.IImeDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ClassLoaderUtils;

/** Each IME of the IME list, created as InputBundle creates it, turns keys into text. */
@RunWith(RobolectricTestRunner.class)
public class ImeEnginesTest {
  /**
   * Filled by the delegate proxy and shared by every IME a test creates, so a later IME sees
   * earlier committed text as context, and candidates always hold the latest update.
   */
  private final Context context = RuntimeEnvironment.getApplication();
  private final StringBuilder committed = new StringBuilder();
  private final List<String> log = new ArrayList<>();
  private final List<Candidate> candidates = new ArrayList<>();
  private CharSequence composing = "";

  /** Records what an IME asks of its host, as InputBundle's delegate proxy would carry out. */
  private final IImeDelegate delegate = (IImeDelegate) Proxy.newProxyInstance(
      getClass().getClassLoader(), new Class<?>[] {IImeDelegate.class}, (proxy, method, args) -> {
        // Calls are matched by name only, so every overload of a method lands in the same case.
        switch (method.getName()) {
          case "setComposingText":
            composing = (CharSequence) args[0];
            return null;
          case "commitText":
            committed.append(args[0]);
            return null;
          case "appendTextCandidates":
            // A new candidate list arrives as textCandidatesUpdated, which clears, followed by
            // appends; the cast expects the IME to pass a List of Candidate.
            candidates.addAll((List<Candidate>) args[0]);
            return null;
          case "textCandidatesUpdated":
            candidates.clear();
            return null;
          case "getTextBeforeCursor":
            // Text before the cursor is everything committed so far, which is how the password
            // test's "secret" reaches the IME.
            return committed.toString();
          case "getTextAfterCursor":
            return "";
          case "getMetrics":
            return unnamed.MetricsFactory.get();
          default:
            // Any other call whose first argument is an Event is logged as "name keyCode", for
            // example "sendEvent 21".
            if (args != null && args.length > 0 && args[0] instanceof Event) {
              log.add(method.getName() + " " + ((Event) args[0]).getKeyData().keyCode);
            } else if (method.getName().equals("offsetSelection")) {
              log.add("offsetSelection " + args[0] + "," + args[1]);
            }
            // Boolean methods get false so unboxing does not fail; every other method gets null.
            return method.getReturnType() == boolean.class ? false : null;
        }
      });

  @Before
  public void enableWordSuggestions() {
    // commit() writes at once, so the setting is in place before any IME is created.
    android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putBoolean("pref_key_english_prediction", true).commit();
  }

  /**
   * Parses the whole list before searching, returns the first definition with a matching id, and
   * fails with the id as message when none matches.
   */
  private ImeDef imeDef(String id) throws Exception {
    List<ImeDef> defs = new ArrayList<>();
    ImeDef.Builder builder = new ImeDef.Builder();
    SimpleXmlParser parser = SimpleXmlParser.create(context, R.xml.ime_list);
    parser.parse(node -> {
      try {
        // The builder is shared across nodes, so reset drops the previous node's fields before
        // each parse.
        builder.reset().parse(node);
      } catch (Exception e) {
        throw new AssertionError(e);
      }
      defs.add(new ImeDef(builder, null, null));
    });
    parser.close();
    for (ImeDef def : defs) {
      if (def.id.equals(id)) {
        return def;
      }
    }
    throw new AssertionError(id);
  }

  /** Creates the IME by its class name, as InputBundle.getIme does, and activates it. */
  private IIme ime(String id) throws Exception {
    ImeDef def = imeDef(id);
    // Created by reflection from the definition's class name, then initialised with the recording
    // delegate.
    IIme ime = (IIme) ClassLoaderUtils.newInstance(context.getClassLoader(), def.className);
    ime.initialize(context, def, delegate);
    EditorInfo info = new EditorInfo();
    // The plain text class with no variation flags.
    info.inputType = InputType.TYPE_CLASS_TEXT;
    ime.onActivate(info);
    idle(ime);
    return ime;
  }

  /**
   * Waits for the IME's background work first, since it may post to the main looper, then runs
   * what was posted.
   */
  private static void idle(IIme ime) {
    ime.waitForIdleSync();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void type(IIme ime, Object... keys) {
    for (Object key : keys) {
      // Strings become DECODE key data with that code and the string as data; KeyData values such
      // as DELETE pass through unchanged.
      KeyData keyData =
          key instanceof KeyData ? (KeyData) key : new KeyData(-10009, KeyData.Intention.DECODE, key);
      ime.handle(Event.obtainWithKeyData(keyData));
    }
    idle(ime);
    // Candidates are asked for only once every key is handled, at most ten of them.
    ime.requestCandidates(10);
    idle(ime);
  }

  private List<String> texts() {
    List<String> texts = new ArrayList<>();
    for (Candidate candidate : candidates) {
      texts.add(candidate.text.toString());
    }
    return texts;
  }

  /**
   * Key data with code 67 and no intention or data.
   */
  private static final KeyData DELETE = new KeyData(67, null, null);

  @Test
  public void hindiTransliterationOffersAndCommitsDevanagari() throws Exception {
    IIme ime = ime("hindi_transliteration");
    type(ime, "n", "a", "m", "a", "s", "t", "e");
    // Seven Latin letters give the Devanagari word as the top candidate.
    assertEquals("नमस्ते", texts().get(0));
    type(ime, DELETE);
    // Deleting removes the last composed sign, leaving the word without its final vowel sign.
    assertEquals("नमस्त", composing.toString());
    type(ime, "e");
    // Selecting with true commits the candidate into the recorded text.
    ime.selectTextCandidate(candidates.get(0), true);
    assertEquals("नमस्ते", committed.toString());
  }

  @Test
  public void hinglishWithHindiSwitchesToTransliterationOnItsState() throws Exception {
    IIme ime = ime("hinglish_hindi");
    type(ime, "k", "y");
    // The list is the failure message, so a failing run shows what was offered.
    assertTrue(texts().toString(), texts().contains("kya"));
    // Composing is dropped before the state change so the Latin "ky" is not carried into the Hindi
    // input.
    ime.abortComposing();
    // The keyboard state bit that selects the alternate IME: Hindi transliteration.
    ime.onKeyboardStateChanged(0L, 0x1000000000000L);
    type(ime, "n", "a", "m", "a", "s", "t", "e");
    // The same IME instance now transliterates, so the top candidate is Devanagari.
    assertEquals("नमस्ते", texts().get(0));
  }

  @Test
  public void hinglishAndEnglishOfferWordsForThePrefix() throws Exception {
    type(ime("hinglish"), "k", "y");
    assertTrue(texts().toString(), texts().contains("kya"));
    IIme english = ime("english_qwerty");
    type(english, "h", "e", "l");
    assertTrue(texts().toString(), texts().contains("hello"));
    type(english, DELETE);
    assertEquals("he", composing.toString());
    // On a phone keypad 4-3-5-5-6 spells h-e-l-l-o, so the digit IMEs must put that word first.
    type(ime("english_12keys"), "4", "3", "5", "5", "6");
    assertEquals("hello", texts().get(0));
    type(ime("english_t9"), "4", "3", "5", "5", "6");
    assertEquals("hello", texts().get(0));
    type(ime("english_hmm"), "h", "e", "l");
    assertTrue(texts().toString(), texts().contains("hello"));
  }

  @Test
  public void phoneticAndInscriptComposeDevanagari() throws Exception {
    type(ime("hindi_phonetic"), "n", "a", "m", "a", "s", "t", "e");
    assertEquals("नमस्ते", composing.toString());
    type(ime("hindi_inscript"), "क", "ा");
    assertEquals("का", composing.toString());
  }

  @Test
  public void handwritingTurnsStrokesIntoACandidate() throws Exception {
    // Three strokes, each a list of x, y points, passed as the data of a DECODE key.
    float[][][] na = {{{0, 10}, {100, 10}}, {{20, 30}, {20, 60}, {70, 60}}, {{70, 10}, {70, 100}}};
    type(ime("hindi_handwriting"), new KeyData(-10023, KeyData.Intention.DECODE, na));
    assertEquals("न", composing.toString());
  }

  @Test
  public void passwordAndLegacyLatinImesHandleTheirKeys() throws Exception {
    IIme password = ime("password");
    // Preset committed text gives the password IME "secret" before the cursor to act on.
    committed.append("secret");
    password.handle(Event.obtainWithKeyData(new KeyData(-10061, null, 0)));
    password.handle(Event.obtainWithKeyData(new KeyData(-10053, null, -2)));
    password.handle(Event.obtainWithKeyData(new KeyData(-10054, null, -3)));
    // At least one of the three events must make the IME send a key event with code 21 to the
    // host.
    assertTrue(log.toString(), log.contains("sendEvent 21"));

    type(ime("latin_qwerty"), "h", "e", "l", "o");
    assertTrue(texts().toString(), texts().contains("hello"));
    // The same keypad digits, now on the older Latin IME.
    type(ime("latin_12keys"), "4", "3", "5", "5", "6");
    assertTrue(texts().toString(), texts().contains("hello"));
  }
}
