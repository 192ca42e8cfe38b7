/*
 * Protocol-buffer messages for a theme package's metadata: ThemePackageMetadata carries a version,
 * theme names, ThemeFlavor entries, a description, KeyValuePair properties and a default-theme
 * flag. writeTo emits only non-default fields, in field-number order. computeSerializedSize must
 * count exactly the same fields and elements, so a change to one needs the matching change in the
 * other. mergeFrom loops over wire tags (field number shifted left three bits, ORed with the wire
 * type); it overwrites scalars, appends to repeated arrays and hands any other tag to the base
 * class. parseFrom is the entry point from raw bytes.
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
 * Messages describing the metadata of a theme package.
 */
public interface ThemePackageProto {
  /**
   * A pair of string key and value.
   */
  public final static class KeyValuePair extends ProtoMessage<KeyValuePair> {

    // Field 1.
    public String name;

    // Field 2.
    public String value;

    /**
     * Returns one shared zero-length array, created lazily; the volatile field plus the second
     * null check under the lock make concurrent callers see a single fully built instance.
     * Constructors use it as the default for repeated fields, so empty messages don't allocate
     * arrays.
     */
    public static KeyValuePair[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (ProtoLocks.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new KeyValuePair[0];
          }
        }
      }
      return _emptyArray;
    }
    private static volatile KeyValuePair[] _emptyArray;

    public KeyValuePair() {
      name = "";
      value = "";
      unknownFieldData = null;
      cachedSize = -1;
    }

    /**
     * Serializes this message to the provided {@link ProtoOutputWriter}.
     */
    @Override
    public final void writeTo(ProtoOutputWriter output) throws ProtoParseException {
      // Null and empty strings are both skipped, so after a round trip either one comes back as
      // the constructor default.
      if (name != null && !name.equals("")) {
        output.writeString(1, this.name);
      }
      if (value != null && !value.equals("")) {
        output.writeString(2, this.value);
      }
      super.writeTo(output);
    }

    @Override
    protected final int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // The conditions here must match writeTo's field by field, or the computed size would differ
      // from the bytes written.
      if (name != null && !name.equals("")) {
        size += ProtoOutputWriter.computeStringSize(1, this.name);
      }
      if (value != null && !value.equals("")) {
        size += ProtoOutputWriter.computeStringSize(2, this.value);
      }
      return size;
    }

    @Override
    public final ProtoMerger mergeFrom(ProtoInputReader input) {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          // 10 is field 1 with wire type 2 (length-delimited) and 18 is field 2 with the same
          // type; a repeated tag overwrites the earlier string.
          case 10:
            this.name = input.readString();
            break;
          case 18:
            this.value = input.readString();
            break;
          default:
            // If the base class declines the tag, parsing stops and the message is returned with
            // whatever was read so far.
            if (!super.parseUnknownField(input, tag)) {
              return this;
            }
            continue;
        }
      }
    }
  }
  /**
   * Top-level metadata message; repeated fields default to shared empty arrays, and scalars
   * default to 0, "" and false.
   */
  public final static class ThemePackageMetadata extends ProtoMessage<ThemePackageMetadata> {

    // Field 1.
    public int version;

    // Field 2.
    public String[] themeNames;

    // Field 3.
    public ThemeFlavor[] flavors;

    // Field 4.
    public String description;

    // Field 5.
    public KeyValuePair[] properties;

    // Field 6.
    public boolean defaultTheme;

    public ThemePackageMetadata() {
      version = 0;
      themeNames = ProtoUtil.EMPTY_STRING_ARRAY;
      flavors = ThemeFlavor.emptyArray();
      description = "";
      properties = KeyValuePair.emptyArray();
      defaultTheme = false;
      unknownFieldData = null;
      cachedSize = -1;
    }

    /**
     * Serializes this message to the provided {@link ProtoOutputWriter}.
     */
    @Override
    public final void writeTo(ProtoOutputWriter output) throws ProtoParseException {
      if (version != 0) {
        output.writeInt32(1, this.version);
      }
      // Null array elements are skipped here and in computeSerializedSize alike, so the two agree.
      if (themeNames != null && themeNames.length > 0) {
        for (int i = 0; i < this.themeNames.length; i++) {
          String element = this.themeNames[i];
          if (element != null) {
            output.writeString(2, element);
          }
        }
      }
      if (flavors != null && flavors.length > 0) {
        for (int i = 0; i < this.flavors.length; i++) {
          ThemeFlavor element = this.flavors[i];
          if (element != null) {
            output.writeMessage(3, element);
          }
        }
      }
      if (description != null && !description.equals("")) {
        output.writeString(4, this.description);
      }
      if (properties != null && properties.length > 0) {
        for (int i = 0; i < this.properties.length; i++) {
          KeyValuePair element = this.properties[i];
          if (element != null) {
            output.writeMessage(5, element);
          }
        }
      }
      // Only true is written, since false is the default.
      if (defaultTheme) {
        output.writeBool(6, this.defaultTheme);
      }
      super.writeTo(output);
    }

    @Override
    protected final int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (version != 0) {
        size += ProtoOutputWriter.computeInt32Size(1, this.version);
      }
      if (themeNames != null && themeNames.length > 0) {
        int dataCount = 0;
        int dataSize = 0;
        for (int i = 0; i < this.themeNames.length; i++) {
          String element = this.themeNames[i];
          if (element != null) {
            dataCount++;
            dataSize += ProtoOutputWriter.computeStringSizeNoTag(element);
          }
        }
        size += dataSize;
        // Every field-2 tag (18) fits in one byte, so each present element adds one tag byte. For
        // example, names "a" and "bc" give (1+1)+(1+2)=5 data bytes plus 2 tag bytes, 7 in all.
        size += 1 * dataCount;
      }
      if (flavors != null && flavors.length > 0) {
        for (int i = 0; i < this.flavors.length; i++) {
          ThemeFlavor element = this.flavors[i];
          if (element != null) {
            size += ProtoOutputWriter.computeMessageSize(3, element);
          }
        }
      }
      if (description != null && !description.equals("")) {
        size += ProtoOutputWriter.computeStringSize(4, this.description);
      }
      if (properties != null && properties.length > 0) {
        for (int i = 0; i < this.properties.length; i++) {
          KeyValuePair element = this.properties[i];
          if (element != null) {
            size += ProtoOutputWriter.computeMessageSize(5, element);
          }
        }
      }
      if (defaultTheme) {
        size += ProtoOutputWriter.computeBoolSize(6) + 1;
      }
      return size;
    }

    @Override
    public final ProtoMerger mergeFrom(ProtoInputReader input) {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          // 8 is field 1 with wire type 0 (varint); 48 below is field 6 with the same wire type.
          case 8:
            this.version = input.readInt32();
            break;
          case 18: {
            // This is the count of consecutive tag-18 entries, the one whose tag was just read
            // included, since the code below reads exactly that many values starting with the
            // current one.
            int arrayLength = ProtoUtil.readRepeatedFieldCount(input, 18);
            // Merging into a message that already has names appends to them rather than replacing
            // them.
            int i = this.themeNames == null ? 0 : this.themeNames.length;
            String[] newArray = new String[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.themeNames, 0, newArray, 0, i);
            }
            // Every value but the last is followed by readTag, which consumes the next entry's
            // known tag 18. The last value is read without consuming a tag, so the outer loop's
            // readTag sees the following field. For example, with one existing name and a run of
            // three, indices 1 and 2 are read in the loop and index 3 after it.
            for (; i < newArray.length - 1; i++) {
              newArray[i] = input.readString();
              input.readTag();
            }
            newArray[i] = input.readString();
            this.themeNames = newArray;
            break;
          }
          case 26: {
            int arrayLength = ProtoUtil.readRepeatedFieldCount(input, 26);
            int i = this.flavors == null ? 0 : this.flavors.length;
            ThemeFlavor[] newArray = new ThemeFlavor[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.flavors, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              // Each element gets a fresh message, which readMessage fills from its
              // length-delimited bytes.
              newArray[i] = new ThemeFlavor();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            newArray[i] = new ThemeFlavor();
            input.readMessage(newArray[i]);
            this.flavors = newArray;
            break;
          }
          case 34:
            this.description = input.readString();
            break;
          case 42: {
            int arrayLength = ProtoUtil.readRepeatedFieldCount(input, 42);
            int i = this.properties == null ? 0 : this.properties.length;
            KeyValuePair[] newArray = new KeyValuePair[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.properties, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new KeyValuePair();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            newArray[i] = new KeyValuePair();
            input.readMessage(newArray[i]);
            this.properties = newArray;
            break;
          }
          case 48:
            // If field 6 occurs more than once, the last value read wins.
            this.defaultTheme = input.readBool();
            break;
          default:
            if (!super.parseUnknownField(input, tag)) {
              return this;
            }
            continue;
        }
      }
    }

    /**
     * Parses {@code data} as a theme package metadata message.
     */
    public static ThemePackageMetadata parseFrom(byte[] data) {
      // Fills a new, default-initialized message from the whole array.
      return ProtoMerger.<ThemePackageMetadata>mergeFrom(new ThemePackageMetadata(), data);
    }
  }
  public final static class ThemeFlavor extends ProtoMessage<ThemeFlavor> {

    /**
     * Source-retention annotation grouping the allowed int values of flavorType; INVALID (0) is
     * the default and is never written.
     */
    @Retention(RetentionPolicy.SOURCE)
    public static @interface FlavorType {
      int BORDER = 1;
      int INVALID = 0;
      int SW400DP = 2;
      int SW600DP = 3;
      int SW768DP = 4;
    }

    // Field 1, one of FlavorType.
    public int flavorType;

    // Field 2.
    public String[] tags;

    public static ThemeFlavor[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (ProtoLocks.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new ThemeFlavor[0];
          }
        }
      }
      return _emptyArray;
    }
    private static volatile ThemeFlavor[] _emptyArray;

    public ThemeFlavor() {
      flavorType = FlavorType.INVALID;
      tags = ProtoUtil.EMPTY_STRING_ARRAY;
      unknownFieldData = null;
      cachedSize = -1;
    }

    /**
     * Serializes this message to the provided {@link ProtoOutputWriter}.
     */
    @Override
    public final void writeTo(ProtoOutputWriter output) throws ProtoParseException {
      if (flavorType != FlavorType.INVALID) {
        output.writeEnum(1, this.flavorType);
      }
      if (tags != null && tags.length > 0) {
        for (int i = 0; i < this.tags.length; i++) {
          String element = this.tags[i];
          if (element != null) {
            output.writeString(2, element);
          }
        }
      }
      super.writeTo(output);
    }

    @Override
    protected final int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (flavorType != FlavorType.INVALID) {
        size += ProtoOutputWriter.computeEnumSize(1, this.flavorType);
      }
      // Tag 18 is one byte here too, so each present tag again adds one byte on top of its string
      // size.
      if (tags != null && tags.length > 0) {
        int dataCount = 0;
        int dataSize = 0;
        for (int i = 0; i < this.tags.length; i++) {
          String element = this.tags[i];
          if (element != null) {
            dataCount++;
            dataSize += ProtoOutputWriter.computeStringSizeNoTag(element);
          }
        }
        size += dataSize;
        size += 1 * dataCount;
      }
      return size;
    }

    @Override
    @SuppressWarnings("fallthrough")
    public final ProtoMerger mergeFrom(ProtoInputReader input) {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 8: {
            // The position just after the tag is saved so an unrecognized value can be reread as
            // unknown-field data.
            int position = input.getPosition();
            int value = input.readInt32();
            switch (value) {
              case FlavorType.INVALID:
              case FlavorType.BORDER:
              case FlavorType.SW400DP:
              case FlavorType.SW600DP:
              case FlavorType.SW768DP:
                this.flavorType = value;
                break;
              // For example, a value of 7 leaves flavorType as it was.
              default:
                // Keep unrecognized enum values as unknown field data.
                input.rewindToPosition(position);
                parseUnknownField(input, tag);
            }
            break;
          }
          // This uses the same run-based append as theme names in ThemePackageMetadata, applied to
          // tags.
          case 18: {
            int arrayLength = ProtoUtil.readRepeatedFieldCount(input, 18);
            int i = this.tags == null ? 0 : this.tags.length;
            String[] newArray = new String[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.tags, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = input.readString();
              input.readTag();
            }
            newArray[i] = input.readString();
            this.tags = newArray;
            break;
          }
          default:
            // Any tag other than 8 and 18, including fields this message does not define, goes to
            // the base class; parsing stops if it is declined.
            if (!super.parseUnknownField(input, tag)) {
              return this;
            }
            continue;
        }
      }
    }
  }
}
