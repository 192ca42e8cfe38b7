/*
 * Turns state names from definitions into bit flags: a name's index in NAMES is its bit number, so
 * parseState ORs in 1L shifted by that index for each name it finds. getLanguageBit builds a lang_
 * name from a tag's first subtag and parses it the same way.
 */
package unnamed;

import java.util.Locale;

/**
 * The keyboard states that definitions name. A keyboard's state is a long of bit flags; key
 * mappings and keyboard definitions name the bits ("shift", "ime_action_go", "lang_hi", ...), and
 * a state that needs several bits joins their names with '+' ("shift+lang_hi").
 */
public final class LanguageStateUtils {
  /**
   * Each constant is one bit at the index of its name in NAMES, e.g. STATE_IME_ACTION_GO is bit 25
   * and NAMES[25] is ime_action_go, so states combine with | and are tested with &.
   */
  public static final long STATE_INPUT_TYPE_EMAIL_ADDRESS = 1L << 19;
  public static final long STATE_INPUT_TYPE_URI = 1L << 20;
  public static final long STATE_INPUT_TYPE_SHORT_MESSAGE = 1L << 21;
  public static final long STATE_INPUT_TYPE_DATE = 1L << 22;
  public static final long STATE_INPUT_TYPE_TIME = 1L << 23;
  public static final long STATE_IME_ACTION_NONE = 1L << 24;
  public static final long STATE_IME_ACTION_GO = 1L << 25;
  public static final long STATE_IME_ACTION_SEARCH = 1L << 26;
  public static final long STATE_IME_ACTION_SEND = 1L << 27;
  public static final long STATE_IME_ACTION_NEXT = 1L << 28;
  public static final long STATE_IME_ACTION_DONE = 1L << 29;
  public static final long STATE_IME_ACTION_PREVIOUS = 1L << 30;
  /** The sub-category pages of a keyboard (bits 32 to 39); one of them is shown at a time. */
  public static final long STATE_ALL_SUB_CATEGORY = 0xFFL << 32;
  /** The language bits (56 to 63): those of the subtype's languages are set. */
  public static final long LANG_STATES_MASK = 0xFFL << 56;

  /**
   * The name of each state bit, null where definitions have no name for it. The bits without a
   * constant above are the ones the keyboard and input bundle set by number.
   */
  static final String[] NAMES = {
    "shift", "caps_lock", "alt", "ctrl", "meta", null, null, "lock_keyboard",
    null, "composing", null, "language_switch", "compact", null, null, null,
    "no_suggestion", "no_extract_ui", "no_personalized_suggestion", "input_type_email_address",
    "input_type_uri", "input_type_short_message", "input_type_date", "input_type_time",
    "ime_action_none", "ime_action_go", "ime_action_search", "ime_action_send",
    "ime_action_next", "ime_action_done", "ime_action_previous", null,
    "sub_category_1", "sub_category_2", "sub_category_3", "sub_category_4",
    "sub_category_5", "sub_category_6", "sub_category_7", "sub_category_8",
    null, null, null, null, null, "accessibility", "web", null,
    "transliteration", "private_mode", "fullscreen", "voice_input",
    null, "empty_text", null, null,
    "lang_hi", "lang_en", null, null, null, null, null, null,
  };

  private LanguageStateUtils() {}

  /**
   * Returns the bits of a state written as names joined by '+' or ','; unknown names count as
   * no bit, so an unknown state is 0.
   */
  public static long parseState(String state) {
    long bits = 0;
    // Lowercasing with Locale.US keeps names like SHIFT matching under any device locale; an empty
    // state splits into one empty name, which matches nothing. Example: "Shift + lang_hi" gives
    // bit 0 plus bit 56.
    for (String name : state.toLowerCase(Locale.US).split("[+,]")) {
      for (int bit = 0; bit < NAMES.length; bit++) {
        // Null entries never equal a name, so unnamed bits can't be set here; the names are
        // unique, so each name sets at most one bit.
        if (name.trim().equals(NAMES[bit])) {
          bits |= 1L << bit;
        }
      }
    }
    return bits;
  }

  /** Same as {@link #parseState}: the bits a key's state names stand for. */
  public static long parseStateMask(String states) {
    return parseState(states);
  }

  /** True when the two states share a bit. */
  public static boolean overlaps(long state, long otherState) {
    // For example, a key mask of shift against a state holding shift plus lang_en overlaps; 0
    // overlaps nothing.
    return (state & otherState) != 0;
  }

  /** Returns the bit of a language tag's language (e.g. "hi-IN" gives lang_hi), or 0. */
  public static long getLanguageBit(String languageTag) {
    // Only the part before the first '-' or '_' counts: "en_US" and "EN-gb" both give lang_en, bit
    // 57, while a language without a named bit, or a null tag, gives 0.
    return languageTag == null ? 0 : parseState("lang_" + languageTag.split("[-_]")[0]);
  }

  /** Returns the language state of an input-method subtype's language tag. */
  public static long toLanguageState(String languageTag) {
    return getLanguageBit(languageTag);
  }
}
