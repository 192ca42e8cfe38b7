/*
 * Holds a list of nested point messages and a boolean, converts them to and from the protocol
 * buffer wire format, and produces copies. writeTo and computeSerializedSize cover the same
 * fields: each non-null point, and the flag only when it is true. copy, buildCopy and clone all
 * return the same kind of copy, in which the point array is new and each point is copied by its
 * own copy method.
 */
package com.google.inputmethod.keyboard.decoder.nano;

import unnamed.TouchPoint;
import unnamed.ProtoInputReader;
import unnamed.ProtoOutputWriter;
import unnamed.ProtoParseException;
import unnamed.ProtoMessage;
import unnamed.ProtoMerger;
import unnamed.ProtoUtil;

public final class Touch$TouchData extends ProtoMessage<Touch$TouchData> implements Cloneable {
    public TouchPoint[] points;
    public boolean simulated;

    public Touch$TouchData() {
        this.points = TouchPoint.emptyArray();
        this.simulated = false;
        unknownFieldData = null;
        this.cachedSize = -1;
    }

    @Override
    public final Touch$TouchData copy() {
        Touch$TouchData copy;
        try {
            copy = super.copy();
            if (points != null && points.length > 0) {
                // A fresh array keeps the copy from sharing this message's array; null slots stay
                // null.
                copy.points = new TouchPoint[points.length];
                for (int i = 0; i < points.length; i++) {
                    if (points[i] != null) {
                        copy.points[i] = points[i].copy();
                    }
                }
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so the checked exception is rethrown unchecked
            // rather than declared.
            throw new AssertionError(e);
        }
    }

    @Override
    public final void writeTo(ProtoOutputWriter output) throws ProtoParseException {
        int i;
        if (points != null && points.length > 0) {
            for (i = 0; i < points.length; i++) {
                TouchPoint element = points[i];
                if (element != null) {
                    output.writeMessage(1, element);
                }
            }
        }
        // False is the default and is never written.
        if (simulated) {
            output.writeBool(2, simulated);
        }
        super.writeTo(output);
    }

    @Override
    protected final int computeSerializedSize() {
        int i;
        int size = super.computeSerializedSize();
        if (points != null && points.length > 0) {
            for (i = 0; i < points.length; i++) {
                TouchPoint element = points[i];
                if (element != null) {
                    size += ProtoOutputWriter.computeMessageSize(1, element);
                }
            }
        }
        // A boolean takes one byte after its tag.
        return simulated ? size + (ProtoOutputWriter.computeTagSize(2) + 1) : size;
    }

    @Override
    public final ProtoMerger buildCopy() {
        return copy();
    }

    @Override
    public final ProtoMerger mergeFrom(ProtoInputReader input) {
        while (true) {
            // Tag 10 is field 1 length-delimited (1 times 8 plus 2) and 16 is field 2 as a varint;
            // 0 ends the input.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    // Points read here are appended after the ones already held. readTag between
                    // elements consumes each repeated tag, and the last point is read outside the
                    // loop so the next tag stays for the outer switch.
                    int arrayLength = ProtoUtil.getRepeatedFieldArrayLength(input, 10);
                    int i = points == null ? 0 : points.length;
                    TouchPoint[] temp = new TouchPoint[(i + arrayLength)];
                    if (i != 0) {
                        System.arraycopy(points, 0, temp, 0, i);
                    }
                    while (i < temp.length - 1) {
                        temp[i] = new TouchPoint();
                        input.readMessage(temp[i]);
                        input.readTag();
                        i++;
                    }
                    temp[i] = new TouchPoint();
                    input.readMessage(temp[i]);
                    points = temp;
                    break;
                case 16:
                    simulated = input.readBool();
                    break;
                default:
                    // A false result ends parsing with what was read so far.
                    if (super.storeUnknownField(input, tag)) {
                        break;
                    } else {
                        return this;
                    }
            }
        }
    }

    @Override
    public final Object clone() {
        return copy();
    }
}
