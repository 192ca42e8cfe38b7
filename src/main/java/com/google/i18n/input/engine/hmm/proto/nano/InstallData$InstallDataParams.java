/*
 * Converts three string fields to and from the protocol buffer wire format. Both writing and size
 * computation omit any field that is null or empty, so the two methods must use the same checks.
 * mergeFrom overwrites a field each time its tag appears, so a field sent twice keeps the last
 * value read.
 */
package com.google.i18n.input.engine.hmm.proto.nano;

import unnamed.ProtoInputReader;
import unnamed.ProtoOutputWriter;
import unnamed.ProtoParseException;
import unnamed.ProtoMessage;
import unnamed.ProtoMerger;

public final class InstallData$InstallDataParams extends ProtoMessage<InstallData$InstallDataParams> {
    private String name;
    public String key;
    public String value;

    /**
     * Every field starts at "", the value that writeTo omits.
     */
    public InstallData$InstallDataParams() {
        this.name = "";
        this.key = "";
        this.value = "";
        unknownFieldData = null;
        cachedSize = -1;
    }

    @Override
    public final void writeTo(ProtoOutputWriter output) throws ProtoParseException {
        if (name != null && !name.equals("")) {
            output.writeString(1, name);
        }
        if (key != null && !key.equals("")) {
            output.writeString(2, key);
        }
        if (value != null && !value.equals("")) {
            output.writeString(3, value);
        }
        super.writeTo(output);
    }

    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (name != null && !name.equals("")) {
            size += ProtoOutputWriter.computeStringSize(1, name);
        }
        if (key != null && !key.equals("")) {
            size += ProtoOutputWriter.computeStringSize(2, key);
        }
        if (value != null && !value.equals("")) {
            return size + ProtoOutputWriter.computeStringSize(3, value);
        }
        return size;
    }

    @Override
    public final ProtoMerger mergeFrom(ProtoInputReader input) {
        while (true) {
            // Tags 10, 18 and 26 are fields 1 to 3 encoded as length-delimited strings (field
            // times 8 plus wire type 2); 0 ends the loop.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    name = input.readString();
                    break;
                case 18:
                    key = input.readString();
                    break;
                case 26:
                    value = input.readString();
                    break;
                default:
                    // A false result stops parsing and returns the fields read so far.
                    if (super.storeUnknownField(input, tag)) {
                        break;
                    } else {
                        return this;
                    }
            }
        }
    }
}
