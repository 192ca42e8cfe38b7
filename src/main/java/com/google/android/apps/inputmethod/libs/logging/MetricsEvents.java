/*
 * Turns keyboard input into numeric metrics events. A gesture type becomes the event type, and the
 * key data becomes an event code stored on a MetricsEvent proto. ProtoMetricsEvent wraps that
 * proto, and its equals and hashCode both work from the serialized bytes, so two events built from
 * the same inputs, and with the same count, compare equal. LogKey is a separate value key made
 * from an input bundle's type, id and name plus a timestamp.
 */
package com.google.android.apps.inputmethod.libs.logging;

import android.text.TextUtils;

import com.google.android.apps.inputmethod.libs.framework.core.InputBundle;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;

import java.util.Arrays;

import unnamed.GestureType;
import unnamed.Joiner;
import unnamed.KeyCodes;
import unnamed.Metrics;
import unnamed.ProtoMessage;
import unnamed.Types;

public final class MetricsEvents {

  /**
   * A metrics event that carries event data and a count.
   */
  public interface AbstractMetricsEvent {

    /**
     * Sets the count of this event.
     */
    void setCount(Integer count);

    /**
     * @return the object which stores the event data.
     */
    Object getData();
  }

  /**
   * Converts gesture type to metrics event type.
   */
  public static int getEventType(GestureType gestureType) {
    // Stays 0 for a null gesture or any gesture not listed below, so an unmapped gesture and no
    // gesture give the same type.
    int eventType = 0;
    if (gestureType != null) {
      switch (gestureType) {
        case PRESS:
          eventType = 1;
          break;

        case LONG_PRESS:
          eventType = 2;
          break;

        case SLIDE_UP:
          // The two vertical slides are not in ascending order: SLIDE_DOWN maps to 6 and SLIDE_UP
          // to 7.
          eventType = 7;
          break;

        case SLIDE_DOWN:
          eventType = 6;
          break;

        case SLIDE_LEFT:
          eventType = 8;
          break;

        case SLIDE_RIGHT:
          eventType = 9;
          break;

        default:
          break;
      }
    }
    return eventType;
  }

  /**
   * True only for a String whose first character falls in one of the punctuation, symbol or number
   * categories below. Letters, whitespace and other categories give false, and so does any
   * non-String object. For example, "$5" starts with a currency symbol and gives true, while "abc"
   * gives false.
   */
  static boolean startsWithNonLetter(Object text) {
    if (text != null && text instanceof String) {
      switch (Character.getType(((String) text).charAt(0))) {
        case Character.DASH_PUNCTUATION: // Dash punctuation, such as -
        case Character.START_PUNCTUATION: // Open punctuation, such as [ ( {
        case Character.CONNECTOR_PUNCTUATION: // Connector punctuation, such as _
        case Character.CURRENCY_SYMBOL: // Currency Symbol $ ¢
        case Character.END_PUNCTUATION: // Close punctuation, such as ] ) }
        case Character.FINAL_QUOTE_PUNCTUATION: // Final quote punctuation
        case Character.INITIAL_QUOTE_PUNCTUATION: // Initial quote punctuation
        case Character.MATH_SYMBOL: // Mathematical symbol such as + ≤
        case Character.MODIFIER_SYMBOL: // Modifier Symbol ^
        case Character.OTHER_PUNCTUATION: // Other punctuation sign, such as ,
        case Character.LETTER_NUMBER: // Letter number
        case Character.DECIMAL_DIGIT_NUMBER: // Decimal digit number
        case Character.OTHER_NUMBER: // Other number
        case Character.OTHER_SYMBOL: // Other symbols
          return true;

        default:
          break;
      }
    }
    return false;
  }

  /**
   * Metrics event backed by a {@link Metrics.MetricsEvent} proto.
   */
  public static final class ProtoMetricsEvent implements AbstractMetricsEvent {

    /**
     * Public and mutable; the constructor fills its type, event code and flag, and setCount adds
     * the count later.
     */
    public Metrics.MetricsEvent eventProto = new Metrics.MetricsEvent();

    public ProtoMetricsEvent(GestureType gestureType, KeyData keyData, boolean doubleHandWrite) {
      eventProto.type = MetricsEvents.getEventType(gestureType);
      int eventCode = 0;
      if (keyData != null) {
        // Decode keys get code 11 whatever their key code, before the key-code switch is reached.
        if (keyData.type == KeyData.Type.DECODE) {
          eventCode = 11;
        } else {
          // Maps the key code to a metrics event code.
          switch (keyData.keyCode) {
            case -10057:
              eventCode = 30;
              break;
            case -10049:
              eventCode = 27;
              break;
            case -10048:
              eventCode = 37;
              break;
            case -10045:
              eventCode = 39;
              break;
            case -10042:
              eventCode = 26;
              break;
            case -10041:
              eventCode = 31;
              break;
            case -10037:
              eventCode = 22;
              break;
            case -10036:
              eventCode = 33;
              break;
            case -10031:
              eventCode = 35;
              break;
            case -10030:
              eventCode = 38;
              break;
            case -10027: {
              Object charInfo = keyData.data;
              // For example, data "(" is one non-letter character and gives 1, "(a" has length 2
              // and gives 24, and "a" or non-String data gives 23. The String cast only runs when
              // startsWithNonLetter has already found a String.
              eventCode = startsWithNonLetter(charInfo)
                  ? (((String) charInfo).length() > 1 ? 24 : 1) : 23;
              break;
            }
            case -10024:
              eventCode = 20;
              break;
            case -10022:
              eventCode = 34;
              break;
            case -10021:
              eventCode = 32;
              break;
            case -10020:
              eventCode = 36;
              break;
            case -10016:
              eventCode = 21;
              break;
            case -10012:
              eventCode = 5;
              break;
            case -10011:
              eventCode = 3;
              break;
            case -10008:
              eventCode = 25;
              break;
            case -10004:
              eventCode = 8;
              break;
            case 59: // KeyEvent.KEYCODE_SHIFT_LEFT
              eventCode = 4;
              break;
            case 62: // KeyEvent.KEYCODE_SPACE
              eventCode = 10;
              break;
            case 63: // KeyEvent.KEYCODE_SYM
              eventCode = 7;
              break;
            case 66: // KeyEvent.KEYCODE_ENTER
              eventCode = 6;
              break;
            case 67: // KeyEvent.KEYCODE_DEL
              eventCode = 9;
              break;
            default:
              // Extended key codes take code 12 before the text check. Any other unlisted key gets
              // 1 if its data starts with a non-letter, and otherwise stays 0.
              if (KeyCodes.isExtended(keyData.keyCode)) {
                eventCode = 12;
              } else if (startsWithNonLetter(keyData.data)) {
                eventCode = 1;
              }
              break;
          }
        }
      }
      // A null keyData leaves the code at 0.
      eventProto.eventCode = eventCode;
      eventProto.flag = doubleHandWrite;
    }

    @Override
    public void setCount(Integer count) {
      eventProto.count = count;
    }

    @Override
    public Object getData() {
      return eventProto;
    }

    @Override
    public int hashCode() {
      // Hashes the serialized bytes, so two events with byte-identical protos get the same hash,
      // matching equals.
      return (eventProto != null ? Arrays.hashCode(ProtoMessage.toByteArray(eventProto)) : 0);
    }

    @Override
    public boolean equals(Object obj) {
      if (obj == null) {
        return false;
      } else if (this == obj) {
        return true;
      } else if (obj instanceof ProtoMetricsEvent) {
        ProtoMessage other = ((ProtoMetricsEvent) obj).eventProto;
        ProtoMessage self = eventProto;
        if (other == self) {
          return true;
        }
        // The serialized sizes are compared first, so the byte arrays are only built and compared
        // when both protos have the same class and length.
        if (other != null && self != null && other.getClass() == self.getClass()) {
          int size = other.getSerializedSize();
          if (self.getSerializedSize() == size) {
            byte[] otherBytes = new byte[size];
            byte[] selfBytes = new byte[size];
            ProtoMessage.toByteArray(other, otherBytes, 0, size);
            ProtoMessage.toByteArray(self, selfBytes, 0, size);
            return Arrays.equals(otherBytes, selfBytes);
          }
        }
      }
      return false;
    }

    @Override
    public String toString() {
      return eventProto.toString();
    }
  }

  /**
   * Value key for one input bundle at one moment; equal only when type, id, name and timestamp all
   * match.
   */
  public static final class LogKey {
    private Types.Type type;
    private String bundleId;
    private String bundleName;
    private long timestamp;

    public LogKey(InputBundle bundle, long timestamp) {
      this.bundleId = bundle.getId();
      this.bundleName = bundle.getName();
      this.type = bundle.getType();
      this.timestamp = timestamp;
    }

    public Types.Type getType() {
      return type;
    }

    @Override
    public boolean equals(Object obj) {
      if (obj == null) {
        return false;
      } else if (this == obj) {
        return true;
      } else if (obj instanceof LogKey) {
        final LogKey other = (LogKey) obj;
        return other.type.equals(type)
            && other.bundleId.equals(bundleId)
            && other.bundleName.equals(bundleName)
            && (other.timestamp == timestamp);
      }
      return false;
    }

    @Override
    public int hashCode() {
      int hash = 17;
      // The long timestamp is boxed here, so its hash enters the 31-based combination after
      // bundleId and type and before bundleName.
      for (Object str : new Object[] {bundleId, type, bundleName, timestamp}) {
        hash = 31 * hash + ((str == null) ? 0 : str.hashCode());
      }
      return hash;
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append('/');
      sb.append(bundleName);
      sb.append('/');
      sb.append(type);
      // The output is "/" + bundleName + "/" + type, followed by "_" and the joined time text when
      // that text is non-empty.
      final String timeInfo = Joiner.join(timestamp, "_");
      if (!TextUtils.isEmpty(timeInfo)) {
        sb.append('_').append(timeInfo);
      }
      return sb.toString();
    }

  }
}
