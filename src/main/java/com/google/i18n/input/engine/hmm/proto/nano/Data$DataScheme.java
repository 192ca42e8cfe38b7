/*
 * Converts a record of nested entries, two strings and an integer to and from the protocol buffer
 * wire format. writeTo emits only fields that differ from their defaults, in field-number order,
 * followed by the superclass's stored unknown fields. computeSerializedSize must count the same
 * fields under the same conditions. mergeFrom loops over tags and appends incoming entries to the
 * existing array instead of replacing it.
 */
package com.google.i18n.input.engine.hmm.proto.nano;

import unnamed.SchemeEntry;
import unnamed.ProtoInputReader;
import unnamed.ProtoOutputWriter;
import unnamed.ProtoParseException;
import unnamed.ProtoMessage;
import unnamed.ProtoMerger;
import unnamed.ProtoUtil;

public final class Data$DataScheme extends ProtoMessage<Data$DataScheme> {
    public SchemeEntry[] entries;
    private String schemeName;
    private String label;
    private int priority;

    /**
     * Empty strings and zero are exactly the values writeTo leaves out, so a new message writes
     * nothing of its own.
     */
    public Data$DataScheme() {
        this.entries = SchemeEntry.emptyArray();
        this.schemeName = "";
        this.label = "";
        this.priority = 0;
        unknownFieldData = null;
        cachedSize = -1;
    }

    @Override
    public final void writeTo(ProtoOutputWriter output) throws ProtoParseException {
        int i;
        SchemeEntry element;
        if (entries != null && entries.length > 0) {
            for (i = 0; i < entries.length; i++) {
                element = entries[i];
                if (element != null) {
                    output.writeMessage(1, element);
                }
            }
        }
        // An empty string counts as unset, so both "" and null are omitted from the output and
        // read back as "".
        if (schemeName != null && !schemeName.equals("")) {
            output.writeString(2, schemeName);
        }
        if (label != null && !label.equals("")) {
            output.writeString(3, label);
        }
        if (priority != 0) {
            output.writeInt32(4, priority);
        }
        super.writeTo(output);
    }

    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (entries != null && entries.length > 0) {
            for (int i = 0; i < entries.length; i++) {
                SchemeEntry element = entries[i];
                if (element != null) {
                    size += ProtoOutputWriter.computeMessageSize(1, element);
                }
            }
        }
        if (schemeName != null && !schemeName.equals("")) {
            size += ProtoOutputWriter.computeStringSize(2, schemeName);
        }
        if (label != null && !label.equals("")) {
            size += ProtoOutputWriter.computeStringSize(3, label);
        }
        return priority != 0 ? size + ProtoOutputWriter.computeInt32Size(4, priority) : size;
    }

    @Override
    public final ProtoMerger mergeFrom(ProtoInputReader input) {
        while (true) {
            // A tag is the field number times 8 plus the wire type. Tags 10, 18 and 26 are fields
            // 1 to 3 as length-delimited data, 32 is field 4 as a varint, and 0 marks the end of
            // input.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    // The run length counts this record and the records right after it with the
                    // same tag. The array grows by that count, so existing entries are kept.
                    // Example: 2 entries already held and a run of 3 give an array of 5, filled at
                    // indices 2 to 4.
                    int arrayLength = ProtoUtil.getRepeatedFieldArrayLength(input, 10);
                    int i = entries == null ? 0 : entries.length;
                    SchemeEntry[] temp = new SchemeEntry[(i + arrayLength)];
                    if (i != 0) {
                        System.arraycopy(entries, 0, temp, 0, i);
                    }
                    // Between elements, readTag consumes the next record's repeated tag. The last
                    // element is read after the loop, so the tag that follows the run is left for
                    // the outer switch.
                    while (i < temp.length - 1) {
                        temp[i] = new SchemeEntry();
                        input.readMessage(temp[i]);
                        input.readTag();
                        i++;
                    }
                    temp[i] = new SchemeEntry();
                    input.readMessage(temp[i]);
                    entries = temp;
                    break;
                case 18:
                    schemeName = input.readString();
                    break;
                case 26:
                    label = input.readString();
                    break;
                case 32:
                    priority = input.readRawVarint32();
                    break;
                default:
                    // When storeUnknownField returns false, parsing stops and the message is
                    // returned as read so far.
                    if (super.storeUnknownField(input, tag)) {
                        break;
                    } else {
                        return this;
                    }
            }
        }
    }
}
