/*
 * Holds descriptive data about a single file (format version, locale, version, description,
 * checksum, name, size and timestamp) as a nano protobuf message that Android can also pass in a
 * Parcel. writeTo emits the protobuf wire form, leaving out any field still at its zero or empty
 * default, and computeSerializedSize predicts that output's length under the same conditions.
 * mergeFrom reads tags until the input ends, filling fields by number, accepting only format
 * versions 0 to 14 and skipping unknown fields.
 */
package com.google.inputmethod.keyboard.latin.downloads.nano;

import android.os.Parcelable;

import com.google.protobuf.nano.android.ParcelableMessageNano;

import unnamed.MessageCreator;
import unnamed.ProtoReader;
import unnamed.ProtoWriter;

public interface KeyboardDecoderProtos {
    public static final class DictionaryMetadata extends ParcelableMessageNano {
        /**
         * Android needs this static Creator to rebuild the message from a Parcel, as with any
         * Parcelable class.
         */
        public static final Parcelable.Creator CREATOR = new MessageCreator(DictionaryMetadata.class);
        public String checksum;
        public String description;
        public long fileSize;
        public String locale;
        public long timestamp;
        public String version;
        public int formatVersion;
        public String fileName;

        public DictionaryMetadata() {
            // Starting from reset keeps every string non-null; writeTo and computeSerializedSize
            // call equals on them, so a null string would throw there.
            reset();
        }

        public DictionaryMetadata reset() {
            this.formatVersion = 0;
            this.locale = "";
            this.version = "";
            this.description = "";
            this.checksum = "";
            this.fileName = "";
            this.fileSize = 0L;
            this.timestamp = 0L;
            // A cachedSize of -1 tells the nano runtime that no size has been computed yet, so it
            // must recompute rather than reuse a stale value.
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            // Fields equal to their defaults are not written at all, so a reader sees them as the
            // reset values (0 or ""); field numbers run from 1 to 8 in declaration order here.
            if (this.formatVersion != 0) {
                output.writeInt32(1, this.formatVersion);
            }
            if (!this.locale.equals("")) {
                output.writeString(2, this.locale);
            }
            if (!this.version.equals("")) {
                output.writeString(3, this.version);
            }
            if (!this.description.equals("")) {
                output.writeString(4, this.description);
            }
            if (!this.checksum.equals("")) {
                output.writeString(5, this.checksum);
            }
            if (!this.fileName.equals("")) {
                output.writeString(6, this.fileName);
            }
            if (this.fileSize != 0L) {
                output.writeInt64(7, this.fileSize);
            }
            if (this.timestamp != 0L) {
                output.writeInt64(8, this.timestamp);
            }
            // Any fields the superclass tracks are written after the known fields.
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Each condition and field number must match writeTo exactly, or the predicted size
            // will differ from the bytes actually written.
            int size = super.computeSerializedSize();
            if (this.formatVersion != 0 ) {
                size += ProtoWriter.computeInt32Size(1, this.formatVersion);
            }

            if (!this.locale.equals("")) {
                size += ProtoWriter.computeStringSize(2, this.locale);
            }

            if (!this.version.equals("")) {
                size += ProtoWriter.computeStringSize(3, this.version);
            }

            if (!this.description.equals("")) {
                size += ProtoWriter.computeStringSize(4, this.description);
            }

            if (!this.checksum.equals("")) {
                size += ProtoWriter.computeStringSize(5, this.checksum);
            }

            if (!this.fileName.equals("")) {
                size += ProtoWriter.computeStringSize(6, this.fileName);
            }

            if (this.fileSize !=  0L) {
                size += ProtoWriter.computeInt64Size(7, this.fileSize);
            }

            if (this.timestamp != 0L) {
                size += ProtoWriter.computeInt64Size(8, this.timestamp);
            }

            return size;
        }

        /**
         * Merging does not reset first, so any field absent from the input keeps whatever value
         * the message already had.
         */
        @Override
        public DictionaryMetadata mergeFrom(ProtoReader input) {
            while(true) {
                // Each tag is (field number << 3) | wire type: 8 is field 1 as a varint, 18 is
                // field 2 length-delimited (2 << 3 | 2), and 56 is field 7 as a varint; tag 0
                // marks the end of input.
                int tag = input.readTag();
                switch(tag) {
                    case 0:
                        return this;
                    case 8:
                        int value = input.readInt32();
                        // Only known enum values are accepted; others are ignored.
                        switch(value) {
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
                                // A value such as 20 matches no case, so formatVersion keeps its
                                // earlier value rather than being set.
                                this.formatVersion = value;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 18:
                        this.locale = input.readString();
                        break;
                    case 26:
                        this.version = input.readString();
                        break;
                    case 34:
                        this.description = input.readString();
                        break;
                    case 42:
                        this.checksum = input.readString();
                        break;
                    case 50:
                        this.fileName = input.readString();
                        break;
                    case 56:
                        this.fileSize = input.readInt64();
                        break;
                    case 64:
                        this.timestamp = input.readInt64();
                        break;
                    default:
                        // Unknown fields are skipped so newer data can still be read; if skipField
                        // returns false, parsing stops and the message is returned as filled so
                        // far.
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }
    }
}
