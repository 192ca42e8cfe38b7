/*
 * Translates between key names and integer key codes. The codes mix standard KeyEvent codes with
 * negative custom codes for keyboard actions, and the class also offers small checks on meta state
 * and digit keys. keyCodesByName is filled once when the class loads, and the static block then
 * inverts it into keyNamesByCode, so the two lookups agree as long as each code has only one name.
 * keyCodeFromName and keyNameFromCode round-trip, since a code without a name is rendered and
 * parsed as its decimal form. Nothing in the class writes to the maps after static initialization.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.view.KeyEvent;

import unnamed.ImmutableMap;

import java.util.Locale;
import java.util.Map;

/**
 * Provides utilities for working with {@link KeyEvent} codes.
 * 
 * 
 */
public final class KeyEventUtil {

  /**
   * Built-in mappings from key names to {@link KeyEvent} codes.
   * 
   * <p> Mappings between names and codes must be one-to-one.
   */
  private static final ImmutableMap keyCodesByName =
      new ImmutableMap.Builder()

          // Customized key codes that are not in {@link KeyEvent}.
          .put("SWITCH_LANGUAGE", -10000)
          .put("SWITCH_INPUT_BUNDLE", -10001)
          .put("CANDIDATE_SELECT", -10002)
          .put("READING_TEXT_SELECT", -10003)
          .put("SWITCH_KEYBOARD", -10004)
          .put("SWITCH_TO_DASHBOARD", -10008)
          .put("PLAIN_TEXT", -10009)
          .put("SWITCH_TO_NEXT_INPUT_BUNBLE", -10010)
          .put("LOCK_SHIFT", -10012)
          .put("UNLOCK_SHIFT", -10013)
          .put("LOCK_KEYBOARD", -10014)
          .put("UNLOCK_KEYBOARD", -10015)
          .put("TOGGLE_SHOW_MORE_CANDIDATES", -10016)
          .put("IME_ACTION", -10018)
          .put("URL_TEXT", -10017)
          .put("LAUNCH_PREFERENCE_ACTIVITY", -10019)
          .put("CLEAR_ALL", -10020)
          .put("SHOW_PUNCTUATION_CANDIDATES", -10021)
	  .put("SHOW_SYSTEM_IME_PICKER", -10022)
	  .put("HANDWRITING_STROKE_LIST", -10023)
	  .put("HIDE_KEYBOARD", -10024)

          // Page keys from the {@link KeyEvent} class and further customized key codes.
          .put("PAGE_UP", 92)
          .put("PAGE_DOWN", 93)
          .put("KEYBOARD_STATE_ON", -10025)
          .put("KEYBOARD_STATE_OFF", -10026)
          .put("SHORT_TEXT", -10027)

          // Standard pseudo-key codes taken directly from the {@code KeyEvent} class.
          .put("UNKNOWN", KeyEvent.KEYCODE_UNKNOWN)
          .put("SOFT_LEFT", KeyEvent.KEYCODE_SOFT_LEFT)
          .put("SOFT_RIGHT", KeyEvent.KEYCODE_SOFT_RIGHT)
          .put("HOME", KeyEvent.KEYCODE_HOME)
          .put("BACK", KeyEvent.KEYCODE_BACK)
          .put("CALL", KeyEvent.KEYCODE_CALL)
          .put("ENDCALL", KeyEvent.KEYCODE_ENDCALL)
          .put("KEYCODE_0", KeyEvent.KEYCODE_0)
          .put("KEYCODE_1", KeyEvent.KEYCODE_1)
          .put("KEYCODE_2", KeyEvent.KEYCODE_2)
          .put("KEYCODE_3", KeyEvent.KEYCODE_3)
          .put("KEYCODE_4", KeyEvent.KEYCODE_4)
          .put("KEYCODE_5", KeyEvent.KEYCODE_5)
          .put("KEYCODE_6", KeyEvent.KEYCODE_6)
          .put("KEYCODE_7", KeyEvent.KEYCODE_7)
          .put("KEYCODE_8", KeyEvent.KEYCODE_8)
          .put("KEYCODE_9", KeyEvent.KEYCODE_9)
          .put("STAR", KeyEvent.KEYCODE_STAR)
          .put("POUND", KeyEvent.KEYCODE_POUND)
          .put("DPAD_UP", KeyEvent.KEYCODE_DPAD_UP)
          .put("DPAD_DOWN", KeyEvent.KEYCODE_DPAD_DOWN)
          .put("DPAD_LEFT", KeyEvent.KEYCODE_DPAD_LEFT)
          .put("DPAD_RIGHT", KeyEvent.KEYCODE_DPAD_RIGHT)
          .put("DPAD_CENTER", KeyEvent.KEYCODE_DPAD_CENTER)
          .put("VOLUME_UP", KeyEvent.KEYCODE_VOLUME_UP)
          .put("VOLUME_DOWN", KeyEvent.KEYCODE_VOLUME_DOWN)
          .put("POWER", KeyEvent.KEYCODE_POWER)
          .put("CAMERA", KeyEvent.KEYCODE_CAMERA)
          .put("CLEAR", KeyEvent.KEYCODE_CLEAR)
          .put("A", KeyEvent.KEYCODE_A)
          .put("B", KeyEvent.KEYCODE_B)
          .put("C", KeyEvent.KEYCODE_C)
          .put("D", KeyEvent.KEYCODE_D)
          .put("E", KeyEvent.KEYCODE_E)
          .put("F", KeyEvent.KEYCODE_F)
          .put("G", KeyEvent.KEYCODE_G)
          .put("H", KeyEvent.KEYCODE_H)
          .put("I", KeyEvent.KEYCODE_I)
          .put("J", KeyEvent.KEYCODE_J)
          .put("K", KeyEvent.KEYCODE_K)
          .put("L", KeyEvent.KEYCODE_L)
          .put("M", KeyEvent.KEYCODE_M)
          .put("N", KeyEvent.KEYCODE_N)
          .put("O", KeyEvent.KEYCODE_O)
          .put("P", KeyEvent.KEYCODE_P)
          .put("Q", KeyEvent.KEYCODE_Q)
          .put("R", KeyEvent.KEYCODE_R)
          .put("S", KeyEvent.KEYCODE_S)
          .put("T", KeyEvent.KEYCODE_T)
          .put("U", KeyEvent.KEYCODE_U)
          .put("V", KeyEvent.KEYCODE_V)
          .put("W", KeyEvent.KEYCODE_W)
          .put("X", KeyEvent.KEYCODE_X)
          .put("Y", KeyEvent.KEYCODE_Y)
          .put("Z", KeyEvent.KEYCODE_Z)
          .put("COMMA", KeyEvent.KEYCODE_COMMA)
          .put("PERIOD", KeyEvent.KEYCODE_PERIOD)
          .put("ALT_LEFT", KeyEvent.KEYCODE_ALT_LEFT)
          .put("ALT_RIGHT", KeyEvent.KEYCODE_ALT_RIGHT)
          .put("SHIFT_LEFT", KeyEvent.KEYCODE_SHIFT_LEFT)
          .put("SHIFT_RIGHT", KeyEvent.KEYCODE_SHIFT_RIGHT)
          .put("TAB", KeyEvent.KEYCODE_TAB)
          .put("SPACE", KeyEvent.KEYCODE_SPACE)
          .put("SYM", KeyEvent.KEYCODE_SYM)
          .put("EXPLORER", KeyEvent.KEYCODE_EXPLORER)
          .put("ENVELOPE", KeyEvent.KEYCODE_ENVELOPE)
          .put("ENTER", KeyEvent.KEYCODE_ENTER)
          .put("DEL", KeyEvent.KEYCODE_DEL)
          .put("GRAVE", KeyEvent.KEYCODE_GRAVE)
          .put("MINUS", KeyEvent.KEYCODE_MINUS)
          .put("EQUALS", KeyEvent.KEYCODE_EQUALS)
          .put("LEFT_BRACKET", KeyEvent.KEYCODE_LEFT_BRACKET)
          .put("RIGHT_BRACKET", KeyEvent.KEYCODE_RIGHT_BRACKET)
          .put("BACKSLASH", KeyEvent.KEYCODE_BACKSLASH)
          .put("SEMICOLON", KeyEvent.KEYCODE_SEMICOLON)
          .put("APOSTROPHE", KeyEvent.KEYCODE_APOSTROPHE)
          .put("SLASH", KeyEvent.KEYCODE_SLASH)
          .put("AT", KeyEvent.KEYCODE_AT)
          .put("NUM", KeyEvent.KEYCODE_NUM)
          .put("HEADSETHOOK", KeyEvent.KEYCODE_HEADSETHOOK)
          .put("FOCUS", KeyEvent.KEYCODE_FOCUS)
          .put("PLUS", KeyEvent.KEYCODE_PLUS)
          .put("MENU", KeyEvent.KEYCODE_MENU)
          .put("NOTIFICATION", KeyEvent.KEYCODE_NOTIFICATION)
          .put("SEARCH", KeyEvent.KEYCODE_SEARCH)
          .put("MEDIA_PLAY_PAUSE", KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
          .put("MEDIA_STOP", KeyEvent.KEYCODE_MEDIA_STOP)
          .put("MEDIA_NEXT", KeyEvent.KEYCODE_MEDIA_NEXT)
          .put("MEDIA_PREVIOUS", KeyEvent.KEYCODE_MEDIA_PREVIOUS)
          .put("MEDIA_REWIND", KeyEvent.KEYCODE_MEDIA_REWIND)
          .put("MEDIA_FAST_FORWARD", KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)
          .put("MUTE", KeyEvent.KEYCODE_MUTE)
          .build();

  /**
   * Reverse of keyCodesByName, filled in the static block below; it relies on the one-to-one rule,
   * since a code shared by two names could map back to only one of them.
   */
  private static final ImmutableMap keyNamesByCode;

  static {
    // This block must stay below keyCodesByName's initializer because static initializers run in
    // textual order; placed above it, the loop would iterate a null map.
    ImmutableMap.Builder reverseMapBuilder = new ImmutableMap.Builder();
    for (Map.Entry mapping : (Iterable<Map.Entry>) keyCodesByName.entrySet()) {
      // Each entry is stored with key and value swapped, e.g. the pair "SPACE" ->
      // KeyEvent.KEYCODE_SPACE becomes KEYCODE_SPACE -> "SPACE".
      reverseMapBuilder.put(mapping.getValue(), mapping.getKey());
    }
    keyNamesByCode = reverseMapBuilder.build();
  }

  /**
   * Returns the keycode associated with the given key name.
   * 
   * @param name A key name.
   * @return The key code or 0 if not recognized.
   */
  public static int keyCodeFromName(String name) {
    // Stays 0 for a null or empty name, the same result as for an unparsable name, so 0
    // (KeyEvent.KEYCODE_UNKNOWN, also mapped as "UNKNOWN") means not recognized.
    int code = 0;
    if (name != null && name.length() != 0) {
      // Locale.ROOT keeps the uppercasing independent of the device locale, so "a" becomes "A" and
      // matches the table on every device.
      String upperName = name.toUpperCase(Locale.ROOT);
      Integer mappedCode = (Integer) keyCodesByName.get(upperName);
      // Lets prefixed names resolve to entries stored without the prefix: "keycode_space" becomes
      // "KEYCODE_SPACE", misses, and then "SPACE" matches; "KEYCODE_0" to "KEYCODE_9" hit on the
      // first lookup because they are stored with it.
      if (mappedCode == null && upperName.startsWith("KEYCODE_")) {
        mappedCode = (Integer) keyCodesByName.get(upperName.substring("KEYCODE_".length()));
      }
      if (mappedCode != null) {
        code = mappedCode.intValue();
      } else {
        // Names outside the table may be raw numbers: "42" yields 42 and "-10000" yields that
        // custom code, while "FOO" throws, is logged at error level and yields 0.
        try {
          code = Integer.parseInt(upperName);
        } catch (NumberFormatException e) {
          Logger.e("Invalid key code: " + upperName);
          code = 0;
        }
      }
    }
    return code;
  }

  /**
   * Returns the name associated with the given key code.
   * 
   * @param code A key code.
   * @return The key name if recognized, otherwise the code as a string.
   */
  public static String keyNameFromCode(int code) {
    // A code with no name, such as -12345, comes back as "-12345", which keyCodeFromName parses
    // back to the same code.
    String name = (String) keyNamesByCode.get(code);
    return name == null ? String.valueOf(code) : name;
  }

  /**
   * Returns true if shift is one of the meta keys which is pressed.
   * 
   * @param metaKeys The meta keys pressed.
   */
  public static boolean isShiftPressed(int metaKeys) {
    // Only the general META_SHIFT_ON bit is tested, so a mask carrying just META_SHIFT_LEFT_ON or
    // META_SHIFT_RIGHT_ON reads as not pressed.
    return (metaKeys & KeyEvent.META_SHIFT_ON) != 0;
  }
  
  /**
   * True for -10009, -10027 and -10017, which the table names PLAIN_TEXT, SHORT_TEXT and URL_TEXT;
   * these literals have to be kept in step with the table by hand.
   */
  public static boolean isTextKeyCode(int keyCode) {
      return (keyCode == -10009
             || keyCode == -10027
             || keyCode == -10017);
    }
  /**
   * Returns a mask contains all meta keys used in {@link KeyData}.
   */
  public static int getAllMetaKeysMask() {
    // Combines the generic shift, alt, ctrl and meta flags with their left and right variants,
    // plus sym and function, so a meta state ANDed with it keeps only these bits.
    return KeyEvent.META_SHIFT_ON | KeyEvent.META_ALT_ON | KeyEvent.META_SYM_ON
    | KeyEvent.META_FUNCTION_ON
    | KeyEvent.META_SHIFT_LEFT_ON | KeyEvent.META_SHIFT_RIGHT_ON
    | KeyEvent.META_ALT_LEFT_ON | KeyEvent.META_ALT_RIGHT_ON
    | KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON | KeyEvent.META_CTRL_RIGHT_ON
    | KeyEvent.META_META_ON | KeyEvent.META_META_LEFT_ON | KeyEvent.META_META_RIGHT_ON;
  }
 

  /**
   * Get number from key 0~9.
   *
   * @param keyData input keyData
   * @return 0~9 if keyData reprsents number 'key',-1 for not number key.
   */
  public static int numberFromKeyData(KeyData keyData) {
	// A digit key code goes straight to the final subtraction, e.g. KEYCODE_7 gives 7; any other
	// code needs the data check below.
	int adjustedKeyCode = keyData.keyCode;
	if ((keyData.keyCode < KeyEvent.KEYCODE_0 || keyData.keyCode > KeyEvent.KEYCODE_9)) {
	try {
		// Only String data is parsed, and any other data, including null, gives -1. "5" gives 5 by
		// becoming KEYCODE_5 and then having KEYCODE_0 subtracted, while "12" or "-1" parse but
		// fall out of range and give -1.
		int KeyCode = (keyData.data instanceof String) ? Integer.parseInt((String)(keyData.data)) :  -1;
		// If data can be converted into a int from string.
		if (KeyCode >= 0 && KeyCode < 10) {
			adjustedKeyCode = KeyCode + KeyEvent.KEYCODE_0;
		}
		else{         //not a valid key 0~9
			return -1;
		}
	} catch (NumberFormatException e) {  // not a number string.
		// Non-numeric text such as "a" makes parseInt throw, and that is reported as -1 rather
		// than propagated.
		return -1;
	}
	}

	// Depends on KEYCODE_0 to KEYCODE_9 being consecutive in KeyEvent, which makes the offset
	// equal the digit.
	return adjustedKeyCode - KeyEvent.KEYCODE_0;
  }
}
