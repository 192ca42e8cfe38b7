/*
 * Converts a record to and from the protocol buffer wire format. It holds four float values, three
 * lists of nested key, row and section messages, and two more float values. writeTo emits each
 * float whose bit pattern differs from positive zero and each non-null nested element, then the
 * superclass's unknown fields. computeSerializedSize counts exactly those fields, using four bytes
 * plus the tag for each float. mergeFrom reads floats as little-endian 32-bit patterns and appends
 * each run of nested messages to the list already held.
 */
package com.google.inputmethod.keyboard.decoder.nano;

import unnamed.LayoutRow;
import unnamed.LayoutSection;
import unnamed.LayoutKey;
import unnamed.ProtoInputReader;
import unnamed.ProtoOutputWriter;
import unnamed.ProtoParseException;
import unnamed.ProtoMessage;
import unnamed.ProtoMerger;
import unnamed.ProtoUtil;

public final class KeyboardData$KeyboardLayout extends ProtoMessage<KeyboardData$KeyboardLayout> {
    public float left;
    public float top;
    public float width;
    public float height;
    public LayoutKey[] keys;
    private LayoutRow[] rows;
    private LayoutSection[] sections;
    private float paddingLeft;
    private float paddingTop;

    /**
     * All fields start at values writeTo omits: zero floats and empty arrays.
     */
    public KeyboardData$KeyboardLayout() {
        this.left = 0.0f;
        this.top = 0.0f;
        this.width = 0.0f;
        this.height = 0.0f;
        this.keys = LayoutKey.emptyArray();
        this.rows = LayoutRow.emptyArray();
        this.sections = LayoutSection.emptyArray();
        this.paddingLeft = 0.0f;
        this.paddingTop = 0.0f;
        unknownFieldData = null;
        this.cachedSize = -1;
    }

    @Override
    public final void writeTo(ProtoOutputWriter output) throws ProtoParseException {
        int i;
        // Comparing bit patterns rather than values means -0.0f is written, because its sign bit
        // differs from 0.0f, and it is read back with its sign.
        if (Float.floatToIntBits(left) != Float.floatToIntBits(0.0f)) {
            output.writeFloat(1, left);
        }
        if (Float.floatToIntBits(top) != Float.floatToIntBits(0.0f)) {
            output.writeFloat(2, top);
        }
        if (Float.floatToIntBits(width) != Float.floatToIntBits(0.0f)) {
            output.writeFloat(3, width);
        }
        if (Float.floatToIntBits(height) != Float.floatToIntBits(0.0f)) {
            output.writeFloat(4, height);
        }
        // Each non-null key becomes its own field-5 record; null slots are dropped.
        if (keys != null && keys.length > 0) {
            for (i = 0; i < keys.length; i++) {
                LayoutKey element = keys[i];
                if (element != null) {
                    output.writeMessage(5, element);
                }
            }
        }
        if (rows != null && rows.length > 0) {
            for (i = 0; i < rows.length; i++) {
                LayoutRow element2 = rows[i];
                if (element2 != null) {
                    output.writeMessage(6, element2);
                }
            }
        }
        if (sections != null && sections.length > 0) {
            for (i = 0; i < sections.length; i++) {
                LayoutSection element3 = sections[i];
                if (element3 != null) {
                    output.writeMessage(7, element3);
                }
            }
        }
        if (Float.floatToIntBits(paddingLeft) != Float.floatToIntBits(0.0f)) {
            output.writeFloat(8, paddingLeft);
        }
        if (Float.floatToIntBits(paddingTop) != Float.floatToIntBits(0.0f)) {
            output.writeFloat(9, paddingTop);
        }
        // Unknown fields kept by mergeFrom follow all known fields.
        super.writeTo(output);
    }

    @Override
    protected final int computeSerializedSize() {
        int i;
        int size = super.computeSerializedSize();
        if (Float.floatToIntBits(left) != Float.floatToIntBits(0.0f)) {
            // A float occupies a fixed four bytes after its tag, whatever its value.
            size += ProtoOutputWriter.computeTagSize(1) + 4;
        }
        if (Float.floatToIntBits(top) != Float.floatToIntBits(0.0f)) {
            size += ProtoOutputWriter.computeTagSize(2) + 4;
        }
        if (Float.floatToIntBits(width) != Float.floatToIntBits(0.0f)) {
            size += ProtoOutputWriter.computeTagSize(3) + 4;
        }
        if (Float.floatToIntBits(height) != Float.floatToIntBits(0.0f)) {
            size += ProtoOutputWriter.computeTagSize(4) + 4;
        }
        if (keys != null && keys.length > 0) {
            for (i = 0; i < keys.length; i++) {
                LayoutKey element = keys[i];
                if (element != null) {
                    size += ProtoOutputWriter.computeMessageSize(5, element);
                }
            }
        }
        if (rows != null && rows.length > 0) {
            for (i = 0; i < rows.length; i++) {
                LayoutRow element2 = rows[i];
                if (element2 != null) {
                    size += ProtoOutputWriter.computeMessageSize(6, element2);
                }
            }
        }
        if (sections != null && sections.length > 0) {
            for (i = 0; i < sections.length; i++) {
                LayoutSection element3 = sections[i];
                if (element3 != null) {
                    size += ProtoOutputWriter.computeMessageSize(7, element3);
                }
            }
        }
        if (Float.floatToIntBits(paddingLeft) != Float.floatToIntBits(0.0f)) {
            size += ProtoOutputWriter.computeTagSize(8) + 4;
        }
        // The last float check is folded into the return, so any new field must be counted before
        // it.
        return Float.floatToIntBits(paddingTop) != Float.floatToIntBits(0.0f) ? size + (ProtoOutputWriter.computeTagSize(9) + 4) : size;
    }

    @Override
    public final ProtoMerger mergeFrom(ProtoInputReader input) {
        while (true) {
            // Tags are field times 8 plus wire type. Tags 13, 21, 29, 37, 69 and 77 are floats in
            // fields 1 to 4, 8 and 9, with fixed 32-bit type 5. Tags 42, 50 and 58 are the
            // length-delimited lists in fields 5 to 7.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 13:
                    // The four little-endian bytes are the raw IEEE 754 bits, turned back into a
                    // float without rounding.
                    left = Float.intBitsToFloat(input.readRawLittleEndian32());
                    break;
                case 21:
                    top = Float.intBitsToFloat(input.readRawLittleEndian32());
                    break;
                case 29:
                    width = Float.intBitsToFloat(input.readRawLittleEndian32());
                    break;
                case 37:
                    height = Float.intBitsToFloat(input.readRawLittleEndian32());
                    break;
                case 42:
                    // The run length counts this key record and the records right after it with
                    // the same tag, and existing keys stay at the front. Example: 4 keys held and
                    // a run of 2 give 6 slots, with the new keys at indices 4 and 5.
                    int arrayLength = ProtoUtil.getRepeatedFieldArrayLength(input, 42);
                    int i = keys == null ? 0 : keys.length;
                    LayoutKey[] temp = new LayoutKey[(i + arrayLength)];
                    if (i != 0) {
                        System.arraycopy(keys, 0, temp, 0, i);
                    }
                    // readTag between elements consumes the next key's tag. The last key is read
                    // after the loop, so the tag that follows is left for the outer switch.
                    while (i < temp.length - 1) {
                        temp[i] = new LayoutKey();
                        input.readMessage(temp[i]);
                        input.readTag();
                        i++;
                    }
                    temp[i] = new LayoutKey();
                    input.readMessage(temp[i]);
                    keys = temp;
                    break;
                case 50:
                    // Rows and, below, sections repeat the key scheme with their own tags, reusing
                    // arrayLength and i from the keys case.
                    arrayLength = ProtoUtil.getRepeatedFieldArrayLength(input, 50);
                    i = rows == null ? 0 : rows.length;
                    LayoutRow[] temp2 = new LayoutRow[(i + arrayLength)];
                    if (i != 0) {
                        System.arraycopy(rows, 0, temp2, 0, i);
                    }
                    while (i < temp2.length - 1) {
                        temp2[i] = new LayoutRow();
                        input.readMessage(temp2[i]);
                        input.readTag();
                        i++;
                    }
                    temp2[i] = new LayoutRow();
                    input.readMessage(temp2[i]);
                    rows = temp2;
                    break;
                case 58:
                    arrayLength = ProtoUtil.getRepeatedFieldArrayLength(input, 58);
                    i = sections == null ? 0 : sections.length;
                    LayoutSection[] temp3 = new LayoutSection[(i + arrayLength)];
                    if (i != 0) {
                        System.arraycopy(sections, 0, temp3, 0, i);
                    }
                    while (i < temp3.length - 1) {
                        temp3[i] = new LayoutSection();
                        input.readMessage(temp3[i]);
                        input.readTag();
                        i++;
                    }
                    temp3[i] = new LayoutSection();
                    input.readMessage(temp3[i]);
                    sections = temp3;
                    break;
                case 69:
                    paddingLeft = Float.intBitsToFloat(input.readRawLittleEndian32());
                    break;
                case 77:
                    paddingTop = Float.intBitsToFloat(input.readRawLittleEndian32());
                    break;
                default:
                    // A false result ends parsing and returns what was read.
                    if (super.storeUnknownField(input, tag)) {
                        break;
                    } else {
                        return this;
                    }
            }
        }
    }
}
