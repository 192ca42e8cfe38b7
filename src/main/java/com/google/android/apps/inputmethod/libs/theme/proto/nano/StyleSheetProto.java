/*
 * Defines protocol-buffer message classes for a style sheet. A StyleSheet holds repeated StyleRule
 * and StyleProperty messages, each of which can carry a nested StylePropertyValue, and that value
 * can hold repeated ColorState messages. Every class follows the same cycle: the constructor sets
 * proto defaults, mergeFrom reads tag by tag from a ProtoInputReader until tag 0 or a tag the base
 * refuses, computeSerializedSize and writeTo emit only fields that differ from their defaults, and
 * copy deep-copies nested arrays and messages. Enum-typed fields are checked against their
 * annotation constants while parsing. Out-of-range values are rewound and handed to
 * storeUnknownField instead of being kept in the field.
 */
package com.google.android.apps.inputmethod.libs.theme.proto.nano;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import unnamed.ProtoInputReader;
import unnamed.ProtoOutputWriter;
import unnamed.ProtoParseException;
import unnamed.ProtoMessage;
import unnamed.ProtoLocks;
import unnamed.ProtoMerger;
import unnamed.ProtoUtil;

/**
 * The message classes are nested members of an interface, so each is implicitly public and static
 * and is used as StyleSheetProto.StyleSheet and so on.
 */
public interface StyleSheetProto {
  /**
   * Message pairing a list of view states with a flags word; StylePropertyValue keeps a repeated
   * list of these in its field 4.
   */
  final class ColorState extends ProtoMessage<ColorState>
      implements Cloneable {
    /**
     * Shared zero-length array created on first use; volatile so that the double-checked lock in
     * emptyArray publishes it fully to other threads.
     */
    private static volatile ColorState[] emptyArray;
    /** Repeated field 1, holding {@link ViewState} values. */
    private int[] viewStates;
    /** Field 2. */
    private int flags;

    /**
     * Returns one zero-length array for all callers; StylePropertyValue's constructor uses it as
     * the default for its color states, and since it has no slots, sharing it cannot leak changes
     * between messages.
     */
    public static ColorState[] emptyArray() {
      // Lazily initializes the empty array
      if (emptyArray == null) {
        // The second null check under the shared lock means only one array is ever created, even
        // when two threads pass the first check at the same time.
        synchronized (ProtoLocks.LAZY_INIT_LOCK) {
          if (emptyArray == null) {
            emptyArray = new ColorState[0];
          }
        }
      }
      return emptyArray;
    }

    /**
     * Sets every field to its proto default (the shared empty int array and zero flags), which
     * writeTo treats as absent and does not write.
     */
    public ColorState() {
      viewStates = ProtoUtil.EMPTY_INT_ARRAY;
      flags = 0;
      unknownFieldData = null;
      cachedSize = -1;
    }

    @Override
    public final ColorState copy() {
      ColorState cloned = null;
      try {
        // The class implements Cloneable, so the base copy is not expected to throw; the catch
        // turns that case into an AssertionError instead of a checked exception.
        cloned = super.copy();
      } catch (CloneNotSupportedException e) {
        throw new AssertionError(e);
      }
      // Only a non-empty array is cloned: a zero-length array holds nothing to change, so the copy
      // keeps sharing it, while a filled one is cloned so that writes to either copy's elements do
      // not reach the other.
      if (viewStates != null && viewStates.length > 0) {
        cloned.viewStates = viewStates.clone();
      }
      return cloned;
    }

    @Override
    public final void writeTo(ProtoOutputWriter output) throws ProtoParseException {
      // Each view state is written unpacked, as one varint with its own field-1 tag, even though
      // mergeFrom also accepts the packed form.
      if (viewStates != null && viewStates.length > 0) {
        for (int element : viewStates) {
          output.writeInt32(1, element);
        }
      }
      if (flags != 0) {
        output.writeUInt32(2, flags);
      }
      // The base is written after all known fields, and computeSerializedSize starts from the
      // base's size, so the computed total and the written bytes stay in step.
      super.writeTo(output);
    }

    @Override
    protected final int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (viewStates != null && viewStates.length > 0) {
        int dataSize = 0;
        for (int element : viewStates) {
          dataSize += ProtoOutputWriter.computeInt32SizeNoTag(element);
        }
        size += dataSize;
        // Adds one tag byte per element, because field 1 with the varint wire type is tag 8, which
        // fits in a single byte. For viewStates {1, 4} the total is 2 data bytes plus 2 tag bytes,
        // 4 in all.
        size += viewStates.length * 1;
      }
      if (flags != 0) {
        size += ProtoOutputWriter.computeUInt32Size(2, flags);
      }
      return size;
    }

    @Override
    public final ProtoMerger copyAsMessage() {
      return copy();
    }

    @Override
    public final ProtoMerger mergeFrom(
            ProtoInputReader input) {
      while (true) {
        // Each tag is the field number times 8 plus the wire type: 8 is field 1 as a single
        // varint, 10 is field 1 packed as a length-delimited block, and 16 is field 2. Tag 0 marks
        // the end of input.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 8: {
            // The tag for the first element has already been read; the loop reads the tag before
            // each later element, so length counts the run of consecutive field-1 varints that
            // begins here.
            int length = ProtoUtil.getRepeatedFieldArrayLength(input, 8);
            int[] tmpArray = new int[length];
            int tmpPos = 0;
            for (int i = 0; i < length; i++) {
              if (i != 0) {
                input.readTag();
              }
              // The start position is saved so a rejected state can be rewound and passed on whole
              // to storeUnknownField instead of being skipped.
              int position = input.getPosition();
              int value = input.readRawVarint32();
              // Only 0 to 4, the ViewState constants, are accepted. A value of 7, for example, is
              // rewound and stored as unknown data under tag 8 and never enters viewStates.
              switch (value) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                  tmpArray[tmpPos++] = value;
                  break;
                default:
                  input.rewindToPosition(position);
                  storeUnknownField(input, tag);
                  break;
              }
            }
            // Accepted values are appended after any states from earlier merges. When nothing is
            // held yet and every value was accepted, the temporary array is adopted as is;
            // otherwise a new array sized to the held count plus the accepted count is built, so
            // no unused zero slots are left at the end.
            if (tmpPos != 0) {
              int i = viewStates == null ? 0 : viewStates.length;
              if (i == 0 && tmpPos == tmpArray.length) {
                viewStates = tmpArray;
              } else {
                int[] newArray = new int[i + tmpPos];
                if (i != 0) {
                  System.arraycopy(viewStates, 0, newArray, 0, i);
                }
                System.arraycopy(tmpArray, 0, newArray, i, tmpPos);
                viewStates = newArray;
              }
            }
            break;
          }
          case 10: {
            // Packed form: a byte length followed by untagged varints. pushLimit confines reads to
            // that payload, and the old limit it returns is restored by popLimit once the block is
            // done.
            int length = input.readRawVarint32();
            int limit = input.pushLimit(length);
            int arrayLength = 0;
            int startPos = input.getPosition();
            // The first pass only counts accepted values, so the new array can be sized exactly
            // before the second pass, which starts again from the saved payload start.
            while (input.getBytesUntilLimit() > 0) {
              switch (input.readRawVarint32()) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                  arrayLength++;
                  break;
                default:
                  break;
              }
            }
            if (arrayLength != 0) {
              input.rewindToPosition(startPos);
              int i = viewStates == null ? 0 : viewStates.length;
              int[] newArray = new int[i + arrayLength];
              if (i != 0) {
                System.arraycopy(viewStates, 0, newArray, 0, i);
              }
              while (input.getBytesUntilLimit() > 0) {
                int position = input.getPosition();
                int value = input.readRawVarint32();
                switch (value) {
                  case 0:
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                    newArray[i++] = value;
                    break;
                  default:
                    input.rewindToPosition(position);
                    // A rejected packed value is stored under the unpacked tag 8, so it is kept as
                    // a single varint, as on the unpacked path.
                    storeUnknownField(input, 8);
                    break;
                }
              }
              viewStates = newArray;
            }
            input.popLimit(limit);
            break;
          }
          case 16: {
            // Flags are taken from the raw varint with no range check; a later tag 16 overwrites
            // an earlier one.
            flags = input.readRawVarint32();
            break;
          }
          default: {
            // Any other tag goes to the base; when the base returns false, parsing stops and this
            // message is returned as it stands.
            if (!super.storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
        }
      }
    }

    @Override
    public final Object clone() {
      return copy();
    }

    /**
     * Source-retained constants naming the view states that mergeFrom accepts for viewStates; they
     * exist only for compile-time checks.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewState {
      int STATE_INVALID = 0;
      int STATE_PRESSED = 1;
      int STATE_SELECTED = 2;
      int STATE_ACTIVATED = 3;
      int STATE_ENABLED = 4;
    }
  }

  /**
   * Message naming a style property, with its value as a nested StylePropertyValue; StyleSheet
   * keeps a repeated list of these in its field 2.
   */
  final class StyleProperty extends ProtoMessage<StyleProperty>
      implements Cloneable {
    private static volatile StyleProperty[] emptyArray;
    /** Field 1. */
    public String name;
    /** Field 2. */
    public StylePropertyValue value;

    /**
     * Same lazily built shared empty array; StyleSheet uses it as the default for its properties.
     */
    public static StyleProperty[] emptyArray() {
      // Lazily initializes the empty array
      if (emptyArray == null) {
        synchronized (ProtoLocks.LAZY_INIT_LOCK) {
          if (emptyArray == null) {
            emptyArray = new StyleProperty[0];
          }
        }
      }
      return emptyArray;
    }

    /**
     * An empty name and a null value are the defaults, and writeTo skips both.
     */
    public StyleProperty() {
      name = "";
      value = null;
      unknownFieldData = null;
      cachedSize = -1;
    }

    @Override
    public final StyleProperty copy() {
      StyleProperty cloned = null;
      try {
        cloned = super.copy();
      } catch (CloneNotSupportedException e) {
        throw new AssertionError(e);
      }
      if (value != null) {
        // The nested value is copied as well, so edits made through the copy do not change the
        // original's value object.
        cloned.value = value.copy();
      }
      return cloned;
    }

    @Override
    public final void writeTo(ProtoOutputWriter output) throws ProtoParseException {
      // A null or empty name is treated as unset and is not written; the size computation below
      // applies the same test.
      if (name != null && !name.equals("")) {
        output.writeString(1, name);
      }
      if (value != null) {
        output.writeMessage(2, value);
      }
      super.writeTo(output);
    }

    @Override
    protected final int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (name != null && !name.equals("")) {
        size += ProtoOutputWriter.computeStringSize(1, name);
      }
      if (value != null) {
        size += ProtoOutputWriter.computeMessageSize(2, value);
      }
      return size;
    }

    @Override
    public final ProtoMerger copyAsMessage() {
      return copy();
    }

    @Override
    public final ProtoMerger mergeFrom(
            ProtoInputReader input) {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 10: {
            name = input.readString();
            break;
          }
          case 18: {
            // A repeated field 2 is merged into the existing value object instead of replacing it,
            // so fields set by an earlier occurrence are kept unless a later one overwrites them.
            if (value == null) {
              value = new StylePropertyValue();
            }
            input.readMessage(value);
            break;
          }
          default: {
            if (!super.storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
        }
      }
    }

    @Override
    public final Object clone() {
      return copy();
    }
  }

  /**
   * Message for one style rule: selector strings, a property chosen from StylePropertyName, a
   * nested value and a name. StyleSheet keeps these in its field 1.
   */
  final class StyleRule extends ProtoMessage<StyleRule>
      implements Cloneable {
    /**
     * Cache behind emptyArray below; StyleSheet uses it as the default for its rules.
     */
    private static volatile StyleRule[] emptyRules;
    /** Repeated field 1. */
    public String[] selectors;
    /** Field 2, holding a {@link StylePropertyName} value. */
    public int propertyName;
    /** Field 3. */
    public StylePropertyValue value;
    /** Field 4. */
    public String name;

    public static StyleRule[] emptyArray() {
      // Lazily initializes the empty array
      if (emptyRules == null) {
        synchronized (ProtoLocks.LAZY_INIT_LOCK) {
          if (emptyRules == null) {
            emptyRules = new StyleRule[0];
          }
        }
      }
      return emptyRules;
    }

    /**
     * Defaults are an empty shared string array, property 0 (NONE), no value and an empty name,
     * none of which writeTo emits.
     */
    public StyleRule() {
      selectors = ProtoUtil.EMPTY_STRING_ARRAY;
      propertyName = 0;
      value = null;
      name = "";
      unknownFieldData = null;
      cachedSize = -1;
    }

    @Override
    public final StyleRule copy() {
      StyleRule cloned = null;
      try {
        cloned = super.copy();
      } catch (CloneNotSupportedException e) {
        throw new AssertionError(e);
      }
      if (selectors != null && selectors.length > 0) {
        // Only the array is cloned; the String elements are shared, as strings cannot be changed.
        cloned.selectors = selectors.clone();
      }
      if (value != null) {
        cloned.value = value.copy();
      }
      return cloned;
    }

    @Override
    public final void writeTo(ProtoOutputWriter output) throws ProtoParseException {
      if (selectors != null && selectors.length > 0) {
        for (String element : selectors) {
          // Null selector entries are skipped here and in computeSerializedSize alike, so the
          // computed size matches what is written.
          if (element != null) {
            output.writeString(1, element);
          }
        }
      }
      if (propertyName != 0) {
        output.writeInt32(2, propertyName);
      }
      if (value != null) {
        output.writeMessage(3, value);
      }
      if (name != null && !name.equals("")) {
        output.writeString(4, name);
      }
      super.writeTo(output);
    }

    @Override
    protected final int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (selectors != null && selectors.length > 0) {
        int dataSize = 0;
        int count = 0;
        for (String element : selectors) {
          if (element != null) {
            count++;
            dataSize += ProtoOutputWriter.computeStringSizeNoTag(element);
          }
        }
        size += dataSize;
        // Adds one tag byte per non-null selector, since tag 10 fits in one byte. For selectors
        // {"a", null, "bc"} the data is 2 + 3 bytes (a length byte plus the characters) and the
        // tags are 2 bytes, 7 in all.
        size += 1 * count;
      }
      if (propertyName != 0) {
        size += ProtoOutputWriter.computeInt32Size(2, propertyName);
      }
      if (value != null) {
        size += ProtoOutputWriter.computeMessageSize(3, value);
      }
      if (name != null && !name.equals("")) {
        size += ProtoOutputWriter.computeStringSize(4, name);
      }
      return size;
    }

    @Override
    public final ProtoMerger copyAsMessage() {
      return copy();
    }

    @Override
    public final ProtoMerger mergeFrom(
            ProtoInputReader input) {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 10: {
            // Reads the run of consecutive selector strings and appends them after any earlier
            // ones. The tag after each string but the last is consumed inside the loop, and the
            // tag after the last one is left for the outer loop to read.
            int length = ProtoUtil.getRepeatedFieldArrayLength(input, 10);
            int i = selectors == null ? 0 : selectors.length;
            String[] newArray = new String[i + length];
            if (i != 0) {
              System.arraycopy(selectors, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = input.readString();
              input.readTag();
            }
            newArray[i] = input.readString();
            selectors = newArray;
            break;
          }
          case 16: {
            // The position is saved so that an out-of-range property name can be rewound and
            // stored as unknown data, leaving propertyName unchanged.
            int position = input.getPosition();
            int value = input.readRawVarint32();
            // Accepts 0 through 22, which covers every StylePropertyName constant: ELEVATION is 17
            // even though it is listed last, so the range has no gap.
            switch (value) {
              case 0:
              case 1:
              case 2:
              case 3:
              case 4:
              case 5:
              case 6:
              case 7:
              case 8:
              case 9:
              case 10:
              case 11:
              case 12:
              case 13:
              case 14:
              case 15:
              case 16:
              case 17:
              case 18:
              case 19:
              case 20:
              case 21:
              case 22:
                propertyName = value;
                break;
              default:
                input.rewindToPosition(position);
                storeUnknownField(input, tag);
                break;
            }
            break;
          }
          case 26: {
            // As in StyleProperty, a repeated field 3 merges into the existing value instead of
            // replacing it.
            if (value == null) {
              value = new StylePropertyValue();
            }
            input.readMessage(value);
            break;
          }
          case 34: {
            name = input.readString();
            break;
          }
          default: {
            if (!super.storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
        }
      }
    }

    @Override
    public final Object clone() {
      return copy();
    }

    /**
     * Source-retained constants for propertyName, running from 0 to 22; ELEVATION fills 17.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StylePropertyName {
      int NONE = 0;
      int BACKGROUND_COLOR = 1;
      int COLOR = 2;
      int BACKGROUND_ALPHA = 3;
      int DEPRECATED_BACKGROUND_COLOR_STATE = 4;
      int DEPRECATED_BACKGROUND_IMAGE = 5;
      int DEPRECATED_COLOR_STATE = 6;
      int DEPRECATED_HINT_COLOR_STATE = 7;
      int HINT_COLOR = 8;
      int ALPHA = 9;
      int HINT_ALPHA = 10;
      int BACKGROUND_IMAGE_REF = 11;
      int BACKGROUND_IMAGE_WIDTH = 12;
      int BACKGROUND_IMAGE_HEIGHT = 13;
      int BACKGROUND_IMAGE_GRAVITY = 14;
      int BACKGROUND_IMAGE_SCALE_MODE = 15;
      int BACKGROUND_IMAGE_TILE_MODE = 16;
      int BACKGROUND_SHAPE = 18;
      int BACKGROUND_CORNER_RADIUS = 19;
      int TEXT_SIZE = 20;
      int BACKGROUND_IMAGE_BLUR_MODE = 21;
      int BACKGROUND_IMAGE_BLUR_RADIUS = 22;
      int ELEVATION = 17;
    }
  }

  /**
   * Top-level message holding repeated rules in field 1 and repeated properties in field 2.
   */
  final class StyleSheet extends ProtoMessage<StyleSheet>
      implements Cloneable {
    /** Repeated field 1. */
    public StyleRule[] rules;
    /** Repeated field 2. */
    public StyleProperty[] properties;

    /**
     * The defaults point to the shared empty arrays of StyleRule and StyleProperty, so a new sheet
     * allocates no arrays.
     */
    public StyleSheet() {
      rules = StyleRule.emptyArray();
      properties = StyleProperty.emptyArray();
      unknownFieldData = null;
      cachedSize = -1;
    }

    @Override
    public final StyleSheet copy() {
      StyleSheet cloned = null;
      try {
        cloned = super.copy();
      } catch (CloneNotSupportedException e) {
        throw new AssertionError(e);
      }
      // Each rule is deep-copied into a new array of the same length; a null slot stays null in
      // the copy.
      if (rules != null && rules.length > 0) {
        cloned.rules = new StyleRule[rules.length];
        for (int i = 0; i < rules.length; i++) {
          if (rules[i] != null) {
            cloned.rules[i] = rules[i].copy();
          }
        }
      }
      if (properties != null && properties.length > 0) {
        cloned.properties = new StyleProperty[properties.length];
        for (int i = 0; i < properties.length; i++) {
          if (properties[i] != null) {
            cloned.properties[i] = properties[i].copy();
          }
        }
      }
      return cloned;
    }

    @Override
    public final void writeTo(ProtoOutputWriter output) throws ProtoParseException {
      if (rules != null && rules.length > 0) {
        for (StyleRule element : rules) {
          // Null entries are skipped both here and in computeSerializedSize, so the two agree.
          if (element != null) {
            output.writeMessage(1, element);
          }
        }
      }
      if (properties != null && properties.length > 0) {
        for (StyleProperty element : properties) {
          if (element != null) {
            output.writeMessage(2, element);
          }
        }
      }
      super.writeTo(output);
    }

    @Override
    protected final int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (rules != null && rules.length > 0) {
        for (StyleRule element : rules) {
          if (element != null) {
            // The nested message's size is computed on demand inside computeMessageSize, so sizing
            // a sheet walks its rules, their values and any color states.
            size += ProtoOutputWriter.computeMessageSize(1, element);
          }
        }
      }
      if (properties != null && properties.length > 0) {
        for (StyleProperty element : properties) {
          if (element != null) {
            size += ProtoOutputWriter.computeMessageSize(2, element);
          }
        }
      }
      return size;
    }

    @Override
    public final ProtoMerger copyAsMessage() {
      return copy();
    }

    @Override
    public final ProtoMerger mergeFrom(
            ProtoInputReader input) {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 10: {
            // Reads the run of consecutive rule messages, building a fresh StyleRule for each and
            // appending after existing rules. The tag between messages is consumed inside the
            // loop, and the last message's following tag is left to the outer loop.
            int length = ProtoUtil.getRepeatedFieldArrayLength(input, 10);
            int i = rules == null ? 0 : rules.length;
            StyleRule[] newArray = new StyleRule[i + length];
            if (i != 0) {
              System.arraycopy(rules, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new StyleRule();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            newArray[i] = new StyleRule();
            input.readMessage(newArray[i]);
            rules = newArray;
            break;
          }
          case 18: {
            // Properties are merged the same way as rules: a fresh StyleProperty per element,
            // appended after any already held.
            int length = ProtoUtil.getRepeatedFieldArrayLength(input, 18);
            int i = properties == null ? 0 : properties.length;
            StyleProperty[] newArray = new StyleProperty[i + length];
            if (i != 0) {
              System.arraycopy(properties, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new StyleProperty();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            newArray[i] = new StyleProperty();
            input.readMessage(newArray[i]);
            properties = newArray;
            break;
          }
          default: {
            if (!super.storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
        }
      }
    }

    @Override
    public final Object clone() {
      return copy();
    }
  }

  /**
   * Value of a style property: a type, text, flags, color states, gravities, scale modes, a float
   * alpha and a double ratio. Fields 7 and 8 are not handled, so their tags reach the base as
   * unknown data.
   */
  final class StylePropertyValue extends ProtoMessage<StylePropertyValue>
      implements Cloneable {
    /** Field 1. */
    public int type;
    /** Field 2. */
    public String text;
    /** Field 3. */
    public int flags;
    /** Repeated field 4. */
    private ColorState[] colorStates;
    /** Repeated field 5, holding {@link Gravity} values. */
    public int[] gravities;
    /** Repeated field 6, holding {@link ScaleMode} values. */
    public int[] scaleModes;
    /** Field 9. */
    private float alpha;
    /** Field 10. */
    public double ratio;

    /**
     * Every default is a value writeTo omits; colorStates starts as ColorState's shared empty
     * array.
     */
    public StylePropertyValue() {
      type = 0;
      text = "";
      flags = 0;
      colorStates = ColorState.emptyArray();
      gravities = ProtoUtil.EMPTY_INT_ARRAY;
      scaleModes = ProtoUtil.EMPTY_INT_ARRAY;
      alpha = 0F;
      ratio = 0D;
      unknownFieldData = null;
      cachedSize = -1;
    }

    @Override
    public final StylePropertyValue copy() {
      StylePropertyValue cloned = null;
      try {
        cloned = super.copy();
      } catch (CloneNotSupportedException e) {
        throw new AssertionError(e);
      }
      // Color states are deep-copied one by one, while gravities and scaleModes hold only ints, so
      // a plain array clone is enough for them.
      if (colorStates != null && colorStates.length > 0) {
        cloned.colorStates = new ColorState[colorStates.length];
        for (int i = 0; i < colorStates.length; i++) {
          if (colorStates[i] != null) {
            cloned.colorStates[i] = colorStates[i].copy();
          }
        }
      }
      if (gravities != null && gravities.length > 0) {
        cloned.gravities = gravities.clone();
      }
      if (scaleModes != null && scaleModes.length > 0) {
        cloned.scaleModes = scaleModes.clone();
      }
      return cloned;
    }

    @Override
    public final void writeTo(ProtoOutputWriter output) throws ProtoParseException {
      // Type and flags are written as unsigned 32-bit varints and read back in mergeFrom as raw
      // varints with no range check.
      if (type != 0) {
        output.writeUInt32(1, type);
      }
      if (text != null && !text.equals("")) {
        output.writeString(2, text);
      }
      if (flags != 0) {
        output.writeUInt32(3, flags);
      }
      if (colorStates != null && colorStates.length > 0) {
        for (ColorState element : colorStates) {
          if (element != null) {
            output.writeMessage(4, element);
          }
        }
      }
      if (gravities != null && gravities.length > 0) {
        // Gravities and scale modes are written unpacked, one tagged varint per element, though
        // mergeFrom also reads the packed form.
        for (int element : gravities) {
          output.writeInt32(5, element);
        }
      }
      if (scaleModes != null && scaleModes.length > 0) {
        for (int element : scaleModes) {
          output.writeInt32(6, element);
        }
      }
      // Comparing bit patterns instead of values means only positive zero is skipped: -0.0, whose
      // bits differ from 0.0, is still written, and so is NaN.
      if (Float.floatToIntBits(alpha) != Float.floatToIntBits(0F)) {
        output.writeFloat(9, alpha);
      }
      if (Double.doubleToLongBits(ratio) != Double.doubleToLongBits(0D)) {
        output.writeDouble(10, ratio);
      }
      super.writeTo(output);
    }

    @Override
    protected final int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (type != 0) {
        size += ProtoOutputWriter.computeUInt32Size(1, type);
      }
      if (text != null && !text.equals("")) {
        size += ProtoOutputWriter.computeStringSize(2, text);
      }
      if (flags != 0) {
        size += ProtoOutputWriter.computeUInt32Size(3, flags);
      }
      if (colorStates != null && colorStates.length > 0) {
        for (ColorState element : colorStates) {
          if (element != null) {
            size += ProtoOutputWriter.computeMessageSize(4, element);
          }
        }
      }
      if (gravities != null && gravities.length > 0) {
        int dataSize = 0;
        for (int element : gravities) {
          dataSize += ProtoOutputWriter.computeInt32SizeNoTag(element);
        }
        size += dataSize;
        size += gravities.length * 1;
      }
      if (scaleModes != null && scaleModes.length > 0) {
        int dataSize = 0;
        for (int element : scaleModes) {
          dataSize += ProtoOutputWriter.computeInt32SizeNoTag(element);
        }
        size += dataSize;
        size += scaleModes.length * 1;
      }
      if (Float.floatToIntBits(alpha) != Float.floatToIntBits(0F)) {
        // Alpha is a fixed32 field, so it always costs its tag plus exactly 4 bytes, whatever the
        // value.
        size += ProtoOutputWriter.computeTagSize(9);
        size += 4;
      }
      if (Double.doubleToLongBits(ratio) != Double.doubleToLongBits(0D)) {
        // Ratio is a fixed64 field, so it always costs its tag plus exactly 8 bytes.
        size += ProtoOutputWriter.computeTagSize(10);
        size += 8;
      }
      return size;
    }

    @Override
    public final ProtoMerger copyAsMessage() {
      return copy();
    }

    @Override
    public final ProtoMerger mergeFrom(
            ProtoInputReader input) {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 8: {
            type = input.readRawVarint32();
            break;
          }
          case 18: {
            text = input.readString();
            break;
          }
          case 24: {
            flags = input.readRawVarint32();
            break;
          }
          case 34: {
            // Reads the run of consecutive color-state messages and appends them after existing
            // ones, in the same way StyleSheet reads its rules.
            int length = ProtoUtil.getRepeatedFieldArrayLength(input, 34);
            int i = colorStates == null ? 0 : colorStates.length;
            ColorState[] newArray = new ColorState[i + length];
            if (i != 0) {
              System.arraycopy(colorStates, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new ColorState();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            newArray[i] = new ColorState();
            input.readMessage(newArray[i]);
            colorStates = newArray;
            break;
          }
          // Same unpacked path as ColorState's view states, but the accepted values are the
          // Gravity constants 1 to 4. Zero is not among them, so a gravity of 0 is rewound and
          // stored as unknown data.
          case 40: {
            int length = ProtoUtil.getRepeatedFieldArrayLength(input, 40);
            int[] tmpArray = new int[length];
            int tmpPos = 0;
            for (int i = 0; i < length; i++) {
              if (i != 0) {
                input.readTag();
              }
              int position = input.getPosition();
              int value = input.readRawVarint32();
              switch (value) {
                case 1:
                case 2:
                case 3:
                case 4:
                  tmpArray[tmpPos++] = value;
                  break;
                default:
                  input.rewindToPosition(position);
                  storeUnknownField(input, tag);
                  break;
              }
            }
            if (tmpPos != 0) {
              int i = gravities == null ? 0 : gravities.length;
              if (i == 0 && tmpPos == tmpArray.length) {
                gravities = tmpArray;
              } else {
                int[] newArray = new int[i + tmpPos];
                if (i != 0) {
                  System.arraycopy(gravities, 0, newArray, 0, i);
                }
                System.arraycopy(tmpArray, 0, newArray, i, tmpPos);
                gravities = newArray;
              }
            }
            break;
          }
          // Packed gravities (field 5, wire type 2) are counted and then read within the pushed
          // limit; rejected values are stored under the unpacked tag 40.
          case 42: {
            int length = input.readRawVarint32();
            int limit = input.pushLimit(length);
            int arrayLength = 0;
            int startPos = input.getPosition();
            while (input.getBytesUntilLimit() > 0) {
              switch (input.readRawVarint32()) {
                case 1:
                case 2:
                case 3:
                case 4:
                  arrayLength++;
                  break;
                default:
                  break;
              }
            }
            if (arrayLength != 0) {
              input.rewindToPosition(startPos);
              int i = gravities == null ? 0 : gravities.length;
              int[] newArray = new int[i + arrayLength];
              if (i != 0) {
                System.arraycopy(gravities, 0, newArray, 0, i);
              }
              while (input.getBytesUntilLimit() > 0) {
                int position = input.getPosition();
                int value = input.readRawVarint32();
                switch (value) {
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                    newArray[i++] = value;
                    break;
                  default:
                    input.rewindToPosition(position);
                    storeUnknownField(input, 40);
                    break;
                }
              }
              gravities = newArray;
            }
            input.popLimit(limit);
            break;
          }
          // Scale modes accept only 1 and 2. For input 1, 3, 2 with no modes held yet, only 2 of
          // the 3 values are accepted, so the temporary array is not adopted: a 2-slot array {1,
          // 2} is built and the 3 is stored as unknown data.
          case 48: {
            int length = ProtoUtil.getRepeatedFieldArrayLength(input, 48);
            int[] tmpArray = new int[length];
            int tmpPos = 0;
            for (int i = 0; i < length; i++) {
              if (i != 0) {
                input.readTag();
              }
              int position = input.getPosition();
              int value = input.readRawVarint32();
              switch (value) {
                case 1:
                case 2:
                  tmpArray[tmpPos++] = value;
                  break;
                default:
                  input.rewindToPosition(position);
                  storeUnknownField(input, tag);
                  break;
              }
            }
            if (tmpPos != 0) {
              int i = scaleModes == null ? 0 : scaleModes.length;
              if (i == 0 && tmpPos == tmpArray.length) {
                scaleModes = tmpArray;
              } else {
                int[] newArray = new int[i + tmpPos];
                if (i != 0) {
                  System.arraycopy(scaleModes, 0, newArray, 0, i);
                }
                System.arraycopy(tmpArray, 0, newArray, i, tmpPos);
                scaleModes = newArray;
              }
            }
            break;
          }
          // Packed scale modes (field 6, wire type 2) use the same two passes; rejected values are
          // stored under the unpacked tag 48.
          case 50: {
            int length = input.readRawVarint32();
            int limit = input.pushLimit(length);
            int arrayLength = 0;
            int startPos = input.getPosition();
            while (input.getBytesUntilLimit() > 0) {
              switch (input.readRawVarint32()) {
                case 1:
                case 2:
                  arrayLength++;
                  break;
                default:
                  break;
              }
            }
            if (arrayLength != 0) {
              input.rewindToPosition(startPos);
              int i = scaleModes == null ? 0 : scaleModes.length;
              int[] newArray = new int[i + arrayLength];
              if (i != 0) {
                System.arraycopy(scaleModes, 0, newArray, 0, i);
              }
              while (input.getBytesUntilLimit() > 0) {
                int position = input.getPosition();
                int value = input.readRawVarint32();
                switch (value) {
                  case 1:
                  case 2:
                    newArray[i++] = value;
                    break;
                  default:
                    input.rewindToPosition(position);
                    storeUnknownField(input, 48);
                    break;
                }
              }
              scaleModes = newArray;
            }
            input.popLimit(limit);
            break;
          }
          // Tag 77 is field 9 with wire type 5 (9 × 8 + 5): four little-endian bytes whose bits
          // are reinterpreted as a float.
          case 77: {
            alpha = Float.intBitsToFloat(input.readRawLittleEndian32());
            break;
          }
          // Tag 81 is field 10 with wire type 1 (10 × 8 + 1): eight little-endian bytes whose bits
          // are reinterpreted as a double.
          case 81: {
            ratio = Double.longBitsToDouble(input.readRawLittleEndian64());
            break;
          }
          default: {
            if (!super.storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
        }
      }
    }

    @Override
    public final Object clone() {
      return copy();
    }

    /**
     * Gravity values accepted for gravities; there is no zero constant, in line with mergeFrom
     * rejecting 0.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Gravity {
      int GRAVITY_BOTTOM = 1;
      int GRAVITY_LEFT = 2;
      int GRAVITY_RIGHT = 3;
      int GRAVITY_TOP = 4;
    }

    /**
     * Scale-mode values accepted for scaleModes; anything but 1 or 2 is kept as unknown data when
     * parsed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScaleMode {
      int SCALE_MODE_FILL_HORIZONTAL = 1;
      int SCALE_MODE_FILL_VERTICAL = 2;
    }
  }

}
