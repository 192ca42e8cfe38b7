/*
 * Turns Android hardware KeyEvents into framework Events for the input method. convertToEvent
 * drops every action except down and up. It works out the typed text with toText unless
 * KeyCodeUtils marks the key non-printable, then picks an intention through the overridable
 * decodes check, which TwelveKeys widens to digits. The returned event keeps a reference to the
 * KeyEvent it came from as its source.
 */
package unnamed;

import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.google.android.apps.inputmethod.libs.framework.core.Action;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.IKeyEventInterpreter;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;

/**
 * The default interpreter of hardware keys: each key down or up becomes an event with the key's
 * code and the character it types, if any, as its data.
 */
public class KeyEventTranslator implements IKeyEventInterpreter {

  /**
   * The interpreter the 12-key IMEs name in the IME list: the digits of a 12-key keypad spell
   * letters, so they go to the decoder too.
   */
  public static final class TwelveKeys extends KeyEventTranslator {
    @Override
    protected boolean decodes(char c) {
      // Digits are tested first, so '5' gives DECODE here where the base class would give COMMIT.
      return Character.isDigit(c) || super.decodes(c);
    }
  }

  @Override
  public Event convertToEvent(KeyEvent keyEvent) {
    int action = keyEvent.getAction();
    // ACTION_MULTIPLE and any other action yield null, so callers must cope with a null event.
    if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_UP) {
      return null;
    }
    // A key that types nothing, such as a bare modifier, gets null or empty text and therefore a
    // null intention below; only the first character of the text decides the intention.
    CharSequence text = KeyCodeUtils.isNonPrintable(keyEvent) ? null : toText(keyEvent);
    // As on the soft keyboards, letters go to the input method's decoder and other characters
    // are committed.
    KeyData.Intention intention = TextUtils.isEmpty(text) ? null
        : decodes(text.charAt(0)) ? KeyData.Intention.DECODE : KeyData.Intention.COMMIT;
    Event event =
        Event.obtainWithKeyData(new KeyData(keyEvent.getKeyCode(), intention, text));
    event.action = action == KeyEvent.ACTION_DOWN ? Action.PRESS : Action.UP;
    event.metaKeyMask = KeyCodeUtils.getModifierMetaState(keyEvent);
    event.eventTime = keyEvent.getEventTime();
    event.repeatCount = keyEvent.getRepeatCount();
    event.sourceIndicator = keyEvent;
    return event;
  }

  protected boolean decodes(char c) {
    return Character.isLetter(c);
  }

  /** The character the key types with its modifiers, or an empty text. */
  public static CharSequence toText(KeyEvent keyEvent) {
    int c = keyEvent.getUnicodeChar();
    // A zero code (no character) and a code with the COMBINING_ACCENT bit set both give an empty
    // text; Character.toChars turns a supplementary code point into two chars.
    return c == 0 || (c & KeyCharacterMap.COMBINING_ACCENT) != 0
        ? "" : new String(Character.toChars(c));
  }
}
