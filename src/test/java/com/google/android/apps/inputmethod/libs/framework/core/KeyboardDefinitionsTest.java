/*
 * Robolectric tests check that the app's XML resources load into IME and keyboard definitions.
 * Helpers parse the IME list with one reused builder, ask the shared manager for keyboard
 * definitions, and look up soft keys by view id and state. The tests check three things: the Hindi
 * IME entry and its prime QWERTY keyboard load, a state mask drops other states' key mappings and
 * the on-disk copies can be cleared, and unknown nodes or attributes are refused.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.apps.inputmethod.hindi.R;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ActionDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardGroupDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardViewDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.KeyboardDefXmlHandler;
import unnamed.LanguageStateUtils;
import unnamed.MappingEntry;

/** The IME list and keyboard definitions load from the app's XML resources. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardDefinitionsTest {
  private final Context context = RuntimeEnvironment.getApplication();

  /** Parses the IME list node by node, as InputBundle.InputBundleBuilder.load does. */
  private List<ImeDef> loadImeList() throws Exception {
    List<ImeDef> imeDefs = new ArrayList<>();
    ImeDef.Builder builder = new ImeDef.Builder();
    SimpleXmlParser parser = SimpleXmlParser.create(context, R.xml.ime_list);
    try {
      parser.parse(node -> {
        try {
          // One builder serves every node, so reset comes first to keep an earlier node's values
          // out of the next entry. A checked parse error is wrapped in an AssertionError because
          // the lambda cannot throw it, and that fails the test.
          builder.reset().parse(node);
        } catch (Exception e) {
          throw new AssertionError(e);
        }
        imeDefs.add(new ImeDef(builder, null, null));
      });
    } finally {
      parser.close();
    }
    return imeDefs;
  }

  /** Requests a definition as InputBundle does; it is loaded in the background. */
  private KeyboardDef requestKeyboardDef(long states, long stateMask, int... xmlResIds)
      throws InterruptedException {
    // A one-slot array lets the callback store its result, since a lambda may only capture
    // effectively final locals.
    KeyboardDef[] ready = new KeyboardDef[1];
    KeyboardDefManager.getInstance(context).requestKeyboardDef(
        keyboardDef -> ready[0] = keyboardDef, 160, "", states, stateMask, xmlResIds);
    // This polls at most 1000 times with 10 ms sleeps, about ten seconds. Each pass idles the main
    // looper so a callback posted there can run. If nothing arrives, the method returns null.
    for (int i = 0; i < 1000 && ready[0] == null; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return ready[0];
  }

  private static SoftKeyDef keyAt(KeyboardViewDef view, int keyId, long state) {
    // The key view id maps to a MappingEntry whose getValue picks the SoftKeyDef for the given
    // state. Either cast throws ClassCastException if the stored type differs.
    MappingEntry<?> entry = (MappingEntry<?>) view.keyMapping.keyDefs.get(keyId);
    return (SoftKeyDef) entry.getValue(state);
  }

  @Test
  public void hindiImeAndItsPrimeKeyboardLoadFromResources() throws Exception {
    ImeDef hindi = null;
    // Every listed IME must have a class name and keyboard group. If several entries share the
    // Hindi id, the last one wins.
    for (ImeDef imeDef : loadImeList()) {
      assertNotNull(imeDef.className);
      assertNotNull(imeDef.keyboardGroupDef);
      if ("hindi_transliteration".equals(imeDef.id)) {
        hindi = imeDef;
      }
    }
    assertNotNull(hindi);
    assertEquals("hi", hindi.language);
    assertEquals("com.google.android.apps.inputmethod.hindi.ime.HindiT13nIme", hindi.className);
    // Keyboard codes are indexed by the KeyboardType ordinal, so PRIME's row holds the resource
    // ids for that keyboard type.
    int[] primeCodes =
        hindi.keyboardGroupDef.keyboardCodes[KeyboardGroupDef.KeyboardType.PRIME.ordinal()];
    assertArrayEquals(new int[] {R.xml.kbd_qwerty}, primeCodes);

    KeyboardDef prime = requestKeyboardDef(0, 0, primeCodes);
    assertNotNull(prime);
    assertEquals("com.google.android.apps.inputmethod.libs.framework.keyboard.PrimeKeyboard",
        prime.keyboardClassName);
    KeyboardViewDef body =
        prime.getKeyboardViewDef(KeyboardViewDef.Type.BODY, R.id.default_keyboard_view);
    assertEquals(R.layout.keyboard_body_qwerty, body.layoutResId);

    SoftKeyDef q = keyAt(body, R.id.key_pos_0_0, 0);
    assertEquals("q", q.labels[0].toString());
    ActionDef press = q.actionDefs[0];
    assertEquals(Action.PRESS, press.action);
    assertEquals(new KeyData(45, KeyData.Intention.DECODE, "q"), press.getKeyData());
    // The shift state maps the same key view to the upper-case key.
    SoftKeyDef shiftedQ = keyAt(body, R.id.key_pos_0_0, LanguageStateUtils.parseState("shift"));
    assertEquals("Q", shiftedQ.actionDefs[0].getKeyData().data);
  }

  @Test
  public void keyboardStateFilterDropsMappingsOfOtherStates() throws Exception {
    long shift = LanguageStateUtils.parseState("shift");
    // With states 0 and the shift bit as mask, only unshifted mappings are kept for the shift bit.
    KeyboardDef unshifted = requestKeyboardDef(0, shift, R.xml.kbd_qwerty);
    KeyboardViewDef body =
        unshifted.getKeyboardViewDef(KeyboardViewDef.Type.BODY, R.id.default_keyboard_view);
    // Because the shift mapping was dropped, asking for the shift state still yields lower-case
    // "q", not "Q".
    assertEquals("q", keyAt(body, R.id.key_pos_0_0, shift).actionDefs[0].getKeyData().data);
    // A new process's manager clears the copies an earlier one left on disk.
    File copies = new File(context.getCacheDir(), "keyboard_def_cache");
    // The request above is expected to have left at least one copy in this cache directory.
    assertTrue(copies.list().length > 0);
    new KeyboardDefManager(context).clearCache();
    assertEquals(0, copies.list().length);
  }

  @Test
  public void definitionWithUnknownTagOrAttributeIsRefused() throws Exception {
    // The IME list's <ime> nodes are no keyboard definition nodes.
    SimpleXmlParser parser = SimpleXmlParser.create(context, R.xml.ime_list);
    try {
      // The handler hits the first ime node and throws before fail() is reached.
      parser.parse(new KeyboardDefXmlHandler(KeyboardDef.newBuilder()));
      fail();
    } catch (XmlPullParserException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("Unexpected xml node:ime"));
    } finally {
      parser.close();
    }
    // A <keyboard> node read as a keyboard view carries attributes a view doesn't have.
    KeyboardDef.Builder builder = KeyboardDef.newBuilder();
    parser = SimpleXmlParser.create(context, R.xml.kbd_qwerty);
    try {
      parser.parse(node -> {
        try {
          builder.parseKeyboardView(node);
        } catch (XmlPullParserException e) {
          // Only the message is rethrown, as an unchecked exception, so it can leave the lambda
          // and the catch below can test its prefix.
          throw new IllegalStateException(e.getMessage());
        }
      });
      fail();
    } catch (IllegalStateException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("Unexpected attribute: class"));
    } finally {
      parser.close();
    }
    // The manager logs a refused definition and gives none.
    assertNull(KeyboardDefManager.getInstance(context)
        .buildKeyboardDef(0, 0, "refused", R.xml.ime_list));
  }
}
