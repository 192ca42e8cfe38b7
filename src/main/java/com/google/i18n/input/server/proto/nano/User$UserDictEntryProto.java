/*
 * Converts a record to and from the protocol buffer wire format: repeated strings, a text, a
 * timestamp, repeated integer codes, a flag, a small enumerated kind, a frequency and repeated tag
 * strings. writeTo emits each field only when it differs from its default, and writes every code
 * with its own tag. computeSerializedSize repeats those choices byte for byte, counting one tag
 * byte per repeated element. mergeFrom appends repeated values to the existing arrays and accepts
 * codes either one per record or as a packed block. Out-of-range kind values are kept as unknown
 * fields.
 */
package com.google.i18n.input.server.proto.nano;

import unnamed.ProtoInputReader;
import unnamed.ProtoOutputWriter;
import unnamed.ProtoParseException;
import unnamed.ProtoMessage;
import unnamed.ProtoLocks;
import unnamed.ProtoMerger;
import unnamed.ProtoUtil;

public final class User$UserDictEntryProto extends ProtoMessage<User$UserDictEntryProto> {
    /**
     * Created once on first use under a shared lock. The volatile field and the second null check
     * let later calls skip the lock and still see the built array.
     */
    private static volatile User$UserDictEntryProto[] emptyArrayCache;
    public String[] words = ProtoUtil.EMPTY_STRING_ARRAY;
    public String text = "";
    public long timestamp = 0;
    public int[] codes = ProtoUtil.EMPTY_INT_ARRAY;
    /**
     * Defaults to true, so only false is ever written.
     */
    public boolean enabled = true;
    public int kind = 0;
    public long frequency = 0;
    public String[] tags = ProtoUtil.EMPTY_STRING_ARRAY;

    public static User$UserDictEntryProto[] emptyArray() {
        if (emptyArrayCache == null) {
            synchronized (ProtoLocks.LAZY_INIT_LOCK) {
                if (emptyArrayCache == null) {
                    emptyArrayCache = new User$UserDictEntryProto[0];
                }
            }
        }
        return emptyArrayCache;
    }

    public User$UserDictEntryProto() {
        unknownFieldData = null;
        cachedSize = -1;
    }

    @Override
    public final void writeTo(ProtoOutputWriter output) throws ProtoParseException {
        int i;
        String element;
        if (words != null && words.length > 0) {
            for (i = 0; i < words.length; i++) {
                element = words[i];
                if (element != null) {
                    output.writeString(1, element);
                }
            }
        }
        if (text != null && !text.equals("")) {
            output.writeString(2, text);
        }
        if (timestamp != 0) {
            output.writeInt64(3, timestamp);
        }
        // Codes are written unpacked, one field-4 tag per value, including zeros; mergeFrom reads
        // this form under tag 32.
        if (codes != null && codes.length > 0) {
            for (i = 0; i < codes.length; i++) {
                output.writeInt32(4, codes[i]);
            }
        }
        if (!enabled) {
            output.writeBool(5, enabled);
        }
        if (kind != 0) {
            output.writeInt32(6, kind);
        }
        if (frequency != 0) {
            // Written as an unsigned 64-bit varint, while timestamp uses the signed 64-bit writer;
            // both are read back with readRawVarint64.
            output.writeUInt64(7, frequency);
        }
        if (tags != null && tags.length > 0) {
            for (i = 0; i < tags.length; i++) {
                element = tags[i];
                if (element != null) {
                    output.writeString(8, element);
                }
            }
        }
        super.writeTo(output);
    }

    @Override
    protected final int computeSerializedSize() {
        int size;
        int i;
        int dataCount;
        // Starts from the superclass's size for unknown fields and adds each known field in the
        // same order as writeTo.
        int dataSize = super.computeSerializedSize();
        if (words != null && words.length > 0) {
            size = 0;
            i = 0;
            dataCount = 0;
            while (dataCount < words.length) {
                String element = words[dataCount];
                if (element != null) {
                    i++;
                    size += ProtoOutputWriter.computeStringSizeNoTag(element);
                }
                dataCount++;
            }
            // Field 1 has a one-byte tag, so i counts the non-null words and adds one byte for
            // each. Nulls add nothing because writeTo skips them. Example: {"a", null, "bc"} adds
            // the no-tag sizes of "a" and "bc" plus 2.
            dataSize = (dataSize + size) + (i * 1);
        }
        if (text != null && !text.equals("")) {
            dataSize += ProtoOutputWriter.computeStringSize(2, text);
        }
        if (timestamp != 0) {
            dataSize += ProtoOutputWriter.computeInt64Size(3, timestamp);
        }
        if (codes != null && codes.length > 0) {
            size = 0;
            for (i = 0; i < codes.length; i++) {
                size += ProtoOutputWriter.computeInt32SizeNoTag(codes[i]);
            }
            // writeTo skips no code, so every element adds one tag byte for field 4.
            dataSize = (dataSize + size) + (codes.length * 1);
        }
        if (!enabled) {
            dataSize += ProtoOutputWriter.computeTagSize(5) + 1;
        }
        if (kind != 0) {
            dataSize += ProtoOutputWriter.computeInt32Size(6, kind);
        }
        if (frequency != 0) {
            dataSize += ProtoOutputWriter.computeUInt64Size(7, frequency);
        }
        if (tags == null || tags.length <= 0) {
            return dataSize;
        }
        dataCount = 0;
        i = 0;
        for (int i2 = 0; i2 < tags.length; i2++) {
            String element2 = tags[i2];
            if (element2 != null) {
                i++;
                dataCount += ProtoOutputWriter.computeStringSizeNoTag(element2);
            }
        }
        // Same counting as for words: one tag byte per non-null tag string.
        return (dataSize + dataCount) + (i * 1);
    }

    @Override
    public final ProtoMerger mergeFrom(ProtoInputReader input) {
        int k;
        while (true) {
            // Tags decode as field times 8 plus wire type. Tags 10, 18 and 66 are string fields 1,
            // 2 and 8. Tags 24, 40, 48 and 56 are varint fields 3, 5, 6 and 7. Field 4 arrives as
            // 32 when unpacked or as 34 when packed.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    int arrayLength = ProtoUtil.getRepeatedFieldArrayLength(input, 10);
                    int i = words == null ? 0 : words.length;
                    String[] temp = new String[(i + arrayLength)];
                    if (i != 0) {
                        System.arraycopy(words, 0, temp, 0, i);
                    }
                    // Each string but the last is followed by readTag to consume the next repeated
                    // tag. The last string leaves the following tag to the outer loop.
                    while (i < temp.length - 1) {
                        temp[i] = input.readString();
                        input.readTag();
                        i++;
                    }
                    temp[i] = input.readString();
                    words = temp;
                    break;
                case 18:
                    text = input.readString();
                    break;
                case 24:
                    timestamp = input.readRawVarint64();
                    break;
                case 32:
                    arrayLength = ProtoUtil.getRepeatedFieldArrayLength(input, 32);
                    int j = codes == null ? 0 : codes.length;
                    int[] iArr = new int[(j + arrayLength)];
                    if (j != 0) {
                        System.arraycopy(codes, 0, iArr, 0, j);
                    }
                    while (j < iArr.length - 1) {
                        iArr[j] = input.readRawVarint32();
                        input.readTag();
                        j++;
                    }
                    iArr[j] = input.readRawVarint32();
                    codes = iArr;
                    break;
                case 34:
                    // packed codes: count the values first, then rewind and read them
                    int limit = input.pushLimit(input.readRawVarint32());
                    int startPos = input.getPosition();
                    k = 0;
                    while (input.getBytesUntilLimit() > 0) {
                        input.readRawVarint32();
                        k++;
                    }
                    // Example: with 2 codes already held and a block of 3 varints, k is 3. The new
                    // array has 5 slots, and the re-read values go to indices 2 to 4.
                    input.rewindToPosition(startPos);
                    j = codes == null ? 0 : codes.length;
                    int[] values = new int[(j + k)];
                    if (j != 0) {
                        System.arraycopy(codes, 0, values, 0, j);
                    }
                    while (j < values.length) {
                        values[j] = input.readRawVarint32();
                        j++;
                    }
                    codes = values;
                    input.popLimit(limit);
                    break;
                case 40:
                    enabled = input.readBool();
                    break;
                case 48:
                    // The start of the value is saved so the unknown-field path can read it again
                    // after the rewind.
                    int pos = input.getPosition();
                    int value = input.readRawVarint32();
                    // Only 0, 1 and 2 are accepted; a value such as 5 leaves kind unchanged.
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                            kind = value;
                            break;
                        default:
                            // unknown enum value is kept as an unknown field
                            input.rewindToPosition(pos);
                            storeUnknownField(input, tag);
                            break;
                    }
                    break;
                case 56:
                    frequency = input.readRawVarint64();
                    break;
                case 66:
                    // Tag strings follow the same run-and-append scheme as words, reusing temp and
                    // j from the earlier cases.
                    int length = ProtoUtil.getRepeatedFieldArrayLength(input, 66);
                    j = tags == null ? 0 : tags.length;
                    temp = new String[(j + length)];
                    if (j != 0) {
                        System.arraycopy(tags, 0, temp, 0, j);
                    }
                    while (j < temp.length - 1) {
                        temp[j] = input.readString();
                        input.readTag();
                        j++;
                    }
                    temp[j] = input.readString();
                    tags = temp;
                    break;
                default:
                    // A false result stops parsing; the message keeps what was read.
                    if (super.storeUnknownField(input, tag)) {
                        break;
                    }
                    return this;
            }
        }
    }
}
