package com.google.android.apps.inputmethod.libs.framework.core;

import unnamed.Lists;
import unnamed.Maps;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Keyboard states are bit flags of an {@link IKeyboard}; several states can be combined.
 * 
 *
 */
public class KeyboardState {
  public static final int STATE_NORMAL = 0;
  public static final int STATE_SHIFT = 1;
  /**
   * This value is 3, so it includes the SHIFT bit. A shift-locked keyboard therefore also reads as
   * shifted, and it is registered as a composite state.
   */
  public static final int STATE_SHIFT_LOCK = (1 << 1) | STATE_SHIFT;

  public static final int STATE_IME_ACTION_GO = 1 << 2;
  public static final int STATE_IME_ACTION_SEARCH = 1 << 3;
  public static final int STATE_IME_ACTION_SEND = 1 << 4;
  public static final int STATE_IME_ACTION_NEXT = 1 << 5;
  public static final int STATE_IME_ACTION_DONE = 1 << 6;

  /**
   * Built-in states may use only the low 24 bits. The top byte is kept for values added by
   * addCustomizedKeyboardState.
   */
  public static final int STATE_LOCK_KEYBOARD = 1 << 9;
  public static final int STATE_CANDIDATE_HIGHLIGHTED = 1 << 10;
  public static final int STATE_COMPOSING = 1 << 11;
  public static final int STATE_MORE_CANDIDATES_SHOWN = 1 << 14;
  
  public static final int STATE_NO_MICROPHONE = 1 << 15;
  public static final int STATE_SINGLE_LINE = 1 << 13;
  
  
  public static final int STATE_INPUT_TYPE_EMAIL_ADDRESS = 1 << 8;
  public static final int STATE_INPUT_TYPE_URI = 1 << 7;
  public static final int STATE_INPUT_TYPE_SHORT_MESSAGE = 1 << 12;
  public static final int STATE_INPUT_TYPE_DATA = 1 << 16;
  public static final int STATE_INPUT_TYPE_TIME = 1 << 17;

  /**
   * Mask indicates that all states are valid.
   */
  public static final int ALL_STATE_MASK = -1;
  
  /**
   * Valid customized values for the state must be in the range between
   * {@link #CUSTOMIZED_STATE_VALUE_MAX} and {@link #CUSTOMIZED_STATE_VALUE_MIN}. Otherwise,
   * {@link #addCustomizedKeyboardState(Class)} will throw IllegalArgumentException.
   */
  public static final int CUSTOMIZED_STATE_VALUE_MAX = 0xFF000000;
  
  /**
   * Valid customized values for the state must be in the range between
   * {@link #CUSTOMIZED_STATE_VALUE_MAX} and {@link #CUSTOMIZED_STATE_VALUE_MIN}. Otherwise,
   * {@link #addCustomizedKeyboardState(Class)} will throw IllegalArgumentException.
   */
  public static final int CUSTOMIZED_STATE_VALUE_MIN = 0x01000000;

  /**
   * Keys are field names without the "STATE_" prefix. Built-in and customized states share these
   * maps.
   */
  private static final Map statesByName = Maps.newHashMap();
  private static final Map namesByState = Maps.newHashMap();
  /**
   * Holds the values that have more than one bit set, in the order they were registered.
   */
  private static final ArrayList compositeStates = Lists.newArrayList();

  static {
    // We only register the built-in states.
    registerStates(KeyboardState.class, ~CUSTOMIZED_STATE_VALUE_MAX);
  }

  /** Registers all states defined in the given class with their names. */
  private static void registerStates(Class stateType, int stateMasks) {
    // Class.getDeclaredFields() returns fields in no particular order, so the order of
    // compositeStates is not fixed either.
    Field[] validStates = stateType.getDeclaredFields();
    for (int i = 0; i < validStates.length; ++i) {
      Field stateField = validStates[i];
      // Only public static final int fields are considered, and only those whose names start with
      // "STATE_".
      if (!stateField.getType().equals(int.class) || !Modifier.isStatic(stateField.getModifiers())
          || !Modifier.isPublic(stateField.getModifiers())
          || !Modifier.isFinal(stateField.getModifiers())) {
        continue;
      }

      String stateFieldName = stateField.getName();
      if (stateFieldName.startsWith("STATE_")) {
        String stateName = stateFieldName.substring("STATE_".length());
        // A name can be registered only once. Registering the same class twice, or reusing a
        // built-in name, throws.
        if (statesByName.get(stateName) != null) {
          throw new IllegalArgumentException(stateName + "is already existed.");
        }
        int stateValue = 0;
        try {
          stateValue = stateField.getInt(null);
        } catch (IllegalArgumentException e) {
          // Not possible
        } catch (IllegalAccessException e) {
          // Not possible
        }
        // With the built-in mask, values must fit in 0x00FFFFFF. With the customized mask, they
        // must fit in the top byte. For example, 1 << 24 passes as a customized value, while 1 <<
        // 23 throws.
        if ((stateValue & (~stateMasks)) != 0) {
          throw new IllegalArgumentException("State value is not in the range.");
        }

        statesByName.put(stateName, stateValue);
        // If two names share a value, the later one replaces the earlier name here.
        namesByState.put(stateValue, stateName);
        // x & (x - 1) clears the lowest set bit, so the result is nonzero only when more than one
        // bit is set. For example, 3 & 2 = 2, so 3 is composite. 0 is never composite.
        if ((stateValue & (stateValue - 1)) != 0) {
          compositeStates.add(stateValue);
        }
      }
    }
  }

  /**
   * Parses the string and returns the integer state value.
   * <p>
   * The string format is a series of state names concatenation, joined via plus sign ("+").
   *
   * @param state The state
   * @return The state in integer form.
   */
  public static int getStateFromString(String state) {
    int intState = 0;
    if (state != null) {
      // Names are matched ignoring case, and unknown names are skipped. For example,
      // "shift+lock_keyboard" gives 1 | 512 = 513, while null or "" give 0.
      String[] statePlusesList = state.toUpperCase(Locale.ROOT).split("\\+");
      for (String singleState : statePlusesList) {
        Integer intSingleState = (Integer) statesByName.get(singleState);
        if (intSingleState != null) {
          intState |= intSingleState.intValue();
        }
      }
    }
    return intState;
  }

  /** Returns the string format according to a state. */
  public static String getStringFromState(int state, String separator) {
    StringBuilder stateString = new StringBuilder();
    // STATE_NORMAL is rendered as an empty string.
    if (state == STATE_NORMAL) {
      return stateString.toString();
    }
    if (separator == null) {
      separator = "+";
    }
    boolean firstState = true;
    // Choose to first use composite states, then single states, in order to present more easily
    // recognizable format.
    for (int i = compositeStates.size() - 1; i >= 0; i--) {
      int compositeState = (Integer) compositeStates.get(i);
      // A composite state matches only when all of its bits are set in the state.
      if ((compositeState & state) == compositeState) {//if the state is compositestate
        firstState = appendStateName(stateString, compositeState, separator, firstState);
      }
    }
    while (state != STATE_NORMAL) {
      // state & (state - 1) is the state with its lowest bit cleared, so the XOR on the next line
      // isolates that lowest bit. Bits are visited from lowest to highest.
      int highestBit = state & (state - 1);
      firstState = appendStateName(stateString, state ^ highestBit, separator, firstState);
      state = highestBit;
    }
    return stateString.toString();
  }

  private static boolean appendStateName(StringBuilder sb, int singleStateValue, String separator,
                                         boolean singleStateIsFirstState) {
    // A value with no registered name appends nothing and leaves the first-name flag unchanged.
    String name = (String) namesByState.get(singleStateValue);
    if (name != null) {
      if (singleStateIsFirstState) {// the first name gets no separator before it
        singleStateIsFirstState = false;
      } else {
        sb.append(separator);
      }
      sb.append(name);
    }
    return singleStateIsFirstState;
  }

  /**
   * Every STATE_ field of the class must fit in the top byte, and its name must not already be
   * registered. Otherwise this throws IllegalArgumentException.
   */
  public static void addCustomizedKeyboardState(Class stateType) {
    registerStates(stateType, CUSTOMIZED_STATE_VALUE_MAX);
  }
}
