/*
 * Helpers over Android key events. They hold a table of modifier keys and the meta bits each sets,
 * take the modifier part of an event's meta state, and look up the virtual-keyboard key that types
 * a character.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

/** Hardware key codes: modifiers, and the keys that type characters. */
public final class KeyCodeUtils {
  /**
   * Lock bits such as caps lock and num lock are left out, so they never count as held modifiers.
   */
  private static final int MODIFIER_META_MASK = KeyEvent.META_SHIFT_MASK | KeyEvent.META_ALT_MASK
      | KeyEvent.META_CTRL_MASK | KeyEvent.META_META_MASK | KeyEvent.META_SYM_ON
      | KeyEvent.META_FUNCTION_ON;

  /** The meta state each modifier key sets while it is down. */
  public static final SparseIntArray modifierMasks = new SparseIntArray();

  static {
    modifierMasks.put(KeyEvent.KEYCODE_SHIFT_LEFT,
        KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON);
    modifierMasks.put(KeyEvent.KEYCODE_SHIFT_RIGHT,
        KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_RIGHT_ON);
    modifierMasks.put(KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON);
    modifierMasks.put(KeyEvent.KEYCODE_ALT_RIGHT,
        KeyEvent.META_ALT_ON | KeyEvent.META_ALT_RIGHT_ON);
    modifierMasks.put(KeyEvent.KEYCODE_CTRL_LEFT,
        KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON);
    modifierMasks.put(KeyEvent.KEYCODE_CTRL_RIGHT,
        KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_RIGHT_ON);
    modifierMasks.put(KeyEvent.KEYCODE_META_LEFT,
        KeyEvent.META_META_ON | KeyEvent.META_META_LEFT_ON);
    modifierMasks.put(KeyEvent.KEYCODE_META_RIGHT,
        KeyEvent.META_META_ON | KeyEvent.META_META_RIGHT_ON);
    modifierMasks.put(KeyEvent.KEYCODE_SYM, KeyEvent.META_SYM_ON);
    modifierMasks.put(KeyEvent.KEYCODE_FUNCTION, KeyEvent.META_FUNCTION_ON);
  }

  private KeyCodeUtils() {}

  public static boolean isModifierKeyCode(int keyCode) {
    // True only for keys in the table; caps lock and num lock, for example, are not in it.
    return modifierMasks.indexOfKey(keyCode) >= 0;
  }

  /** The modifiers held down for the event (shift, alt, ctrl, meta, sym, function). */
  public static int getModifierMetaState(KeyEvent keyEvent) {
    // normalizeMetaState fills in general bits from side bits before masking, so left shift plus
    // caps lock gives META_SHIFT_ON | META_SHIFT_LEFT_ON, with caps lock dropped.
    return KeyEvent.normalizeMetaState(keyEvent.getMetaState()) & MODIFIER_META_MASK;
  }

  /** Whether the event types no character: no character, or a ctrl or meta shortcut. */
  public static boolean isNonPrintable(KeyEvent keyEvent) {
    // Example: ctrl+C has a Unicode char but counts as non-printable because ctrl is held.
    return keyEvent.getUnicodeChar() == 0
        || (getModifierMetaState(keyEvent) & (KeyEvent.META_CTRL_MASK | KeyEvent.META_META_MASK))
            != 0;
  }

  /**
   * The key that types {@code c} on the virtual keyboard, with the meta state it needs in
   * {@code metaState[0]}; 0 if no single key types it.
   */
  public static int getKeyCodeForChar(char c, int[] metaState) {
    // The character map is loaded again on every call.
    KeyEvent[] events =
        KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(new char[] {c});
    // getEvents returns null when the map cannot type the character.
    if (events != null) {
      for (KeyEvent event : events) {
        // getEvents gives the whole down/up sequence, modifier presses included. For 'A' it is
        // shift down, A down, A up, shift up, and the first non-modifier down gives KEYCODE_A with
        // shift in its meta state.
        if (event.getAction() == KeyEvent.ACTION_DOWN && !KeyEvent.isModifierKey(event.getKeyCode())) {
          metaState[0] = getModifierMetaState(event);
          return event.getKeyCode();
        }
      }
    }
    // Also reached when only modifier events came back; metaState[0] is then left unchanged.
    return 0;
  }
}
