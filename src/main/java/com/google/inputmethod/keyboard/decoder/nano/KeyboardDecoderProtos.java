/*
 * Defines the protobuf nano message types for a keyboard decoder's requests and responses, plus
 * the records they nest: input context, text spans, decoded candidates, language-model descriptors
 * and n-grams. Every class follows one lifecycle. The constructor calls clear() to set defaults,
 * and mergeFrom reads tagged fields from a ProtoReader until tag 0. computeSerializedSize and
 * writeTo emit only non-default fields in ascending field-number order, and copy() duplicates
 * nested messages and arrays. Many request and response types embed InputContext, which holds
 * TextSpan records that in turn hold DecodedCandidate lists, and each class exposes a CREATOR so
 * Android can rebuild it from a Parcel.
 */
package com.google.inputmethod.keyboard.decoder.nano;

import android.os.Parcelable;

import com.google.protobuf.nano.android.ParcelableMessageNano;

import unnamed.DecoderConfigProtos;
import unnamed.InternalNano;
import unnamed.MessageCreator;
import unnamed.MessageNano;
import unnamed.ParameterProtos;
import unnamed.ProtoReader;
import unnamed.ProtoWriter;
import unnamed.WireFormatNano;

public interface KeyboardDecoderProtos {

    /**
     * Response wrapper around one optional InputContext stored as field 1. A null context means
     * the field was absent or never set. It is then skipped on write and compares equal only to
     * another null context.
     */
    final class AbortComposingResponse extends ParcelableMessageNano implements Cloneable {

        /**
         * Android looks up a public static CREATOR field to rebuild a Parcelable, so this field
         * must stay public, static and final. The Class argument ties the creator to this message
         * type, so unparceling produces an AbortComposingResponse rather than a generic message.
         */
        public static final Parcelable.Creator CREATOR = new MessageCreator(AbortComposingResponse.class);
        public InputContext context;

        public AbortComposingResponse() {
            // Defaults come from clear() so a freshly built instance and one reset with clear()
            // are identical field for field, including the cached-size marker.
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            // Both clone entry points route to copy(), so any caller gets the same copy with its
            // own InputContext, whichever of the two methods it uses.
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof AbortComposingResponse)) {
                return false;
            }
            AbortComposingResponse other = (AbortComposingResponse) o;
            // When this context is null, the result depends only on whether the other context is
            // also null. Otherwise InputContext.equals decides, and it compares every context
            // field including the span list.
            if (this.context == null) {
                return other.context == null;
            }
            return this.context.equals(other.context);
        }

        @Override
        public int hashCode() {
            // The seed adds 527 (17 * 31) to the class-name hash, so messages of different types
            // with identical fields still hash differently. A null context contributes 0, which
            // matches equals treating two nulls as equal.
            int result = this.getClass().getName().hashCode() + 527;
            result = result * 31 + (this.context == null ? 0 : this.context.hashCode());
            return result;
        }

        public AbortComposingResponse copy() {
            try {
                // The result starts from the superclass clone. Reassigning context to
                // this.context.copy() ensures the two messages never share one InputContext
                // instance, so editing the copy's spans cannot alter this response.
                AbortComposingResponse result = (AbortComposingResponse) super.cloneMessage();
                if (this.context != null) {
                    result.context = this.context.copy();
                }
                return result;
            } catch (CloneNotSupportedException e) {
                // copy() declares no checked exception, so the checked CloneNotSupportedException
                // is rethrown unchecked as an AssertionError. The class implements Cloneable, so
                // this branch is treated as unreachable.
                throw new AssertionError(e);
            }
        }

        public AbortComposingResponse clear() {
            this.context = null;
            // Resetting cachedSize to -1 marks the serialized size as not yet computed, so a size
            // query after clear() recomputes instead of reusing a value from the old contents.
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.context != null) {
                // Adds the field-1 tag, the varint length prefix and the nested context's own
                // size. A null context adds nothing, mirroring the null check in writeTo.
                size += ProtoWriter.computeMessageSize(1, this.context);
            }
            return size;
        }

        @Override
        public AbortComposingResponse mergeFrom(ProtoReader input) {
            while (true) {
                // Tags combine field number and wire type as (field << 3) | type. Here 10 is field
                // 1 with type 2, a length-delimited embedded message, and 0 signals that no more
                // input remains.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        // An existing context is reused, so a second occurrence of field 1 in the
                        // same stream merges into the first instead of replacing it.
                        if (this.context == null) {
                            this.context = new InputContext();
                        }
                        input.readMessage(this.context);
                        break;
                    default:
                        // Tags this class does not know are handed to skipField. When it returns
                        // false, parsing stops and the message keeps whatever fields it has read
                        // so far.
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            // Field 1 is written only when set, matching computeSerializedSize check for check.
            // The superclass write runs after this message's own fields.
            if (this.context != null) {
                output.writeMessage(1, this.context);
            }
            super.writeTo(output);
        }
    }

    /**
     * Request counterpart of AbortComposingResponse with the same wire layout, a single optional
     * InputContext under field 1. Bytes written by one class therefore parse field for field into
     * the other.
     */
    final class AbortComposingRequest extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(AbortComposingRequest.class);
        public InputContext context;

        public AbortComposingRequest() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof AbortComposingRequest)) {
                return false;
            }
            AbortComposingRequest other = (AbortComposingRequest) o;
            // A request with a null context equals only another request with a null context. An
            // empty InputContext is a distinct non-null value, so new AbortComposingRequest() and
            // one holding new InputContext() are not equal.
            if (this.context == null) {
                return other.context == null;
            }
            return this.context.equals(other.context);
        }

        @Override
        public int hashCode() {
            // With a null context the hash is (name hash + 527) * 31 + 0. A non-null context adds
            // its own hash, which walks every InputContext field including all spans, so hashing
            // cost grows with the span tree.
            int result = this.getClass().getName().hashCode() + 527;
            result = result * 31 + (this.context == null ? 0 : this.context.hashCode());
            return result;
        }

        public AbortComposingRequest copy() {
            try {
                // After copy(), changing result.context.cursorPosition leaves this request
                // untouched because context was replaced by its own copy. No other field here
                // holds nested state.
                AbortComposingRequest result = (AbortComposingRequest) super.cloneMessage();
                if (this.context != null) {
                    result.context = this.context.copy();
                }
                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public AbortComposingRequest clear() {
            // clear() returns this so a reset can be chained into the next call. Dropping the
            // context to null is what makes a reused instance serialize to no bytes of its own.
            this.context = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.context != null) {
                // Worked size: a context whose only non-default field is cursorPosition = 3 has a
                // body of 2 bytes (tag 24, varint 3). Wrapping it as field 1 adds tag 10 and
                // length 2, so the request contributes 4 bytes.
                size += ProtoWriter.computeMessageSize(1, this.context);
            }
            return size;
        }

        @Override
        public AbortComposingRequest mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 10 reads a length-prefixed InputContext into the existing or newly
                    // created instance. Repeated field-1 entries therefore accumulate into one
                    // context, whose own repeated spans are appended rather than replaced.
                    case 10:
                        if (this.context == null) {
                            this.context = new InputContext();
                        }
                        input.readMessage(this.context);
                        break;
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            // Output contains at most one field, and its order relative to the superclass write is
            // the same as in every other message here: own fields first, then super.writeTo.
            if (this.context != null) {
                output.writeMessage(1, this.context);
            }
            super.writeTo(output);
        }
    }

    /**
     * Carries the InputContext produced by a prune call as field 1. Its encoding and equality
     * rules match the abort messages, so only the class identity separates them.
     */
    final class PruneInputContextResponse extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(PruneInputContextResponse.class);
        public InputContext context;

        public PruneInputContextResponse() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof PruneInputContextResponse)) {
                return false;
            }
            PruneInputContextResponse other = (PruneInputContextResponse) o;
            if (this.context == null) {
                return other.context == null;
            }
            return this.context.equals(other.context);
        }

        @Override
        public int hashCode() {
            // The class-name term means a PruneInputContextResponse and an AbortComposingResponse
            // with equal contexts still produce different hash codes. equals already rejects them
            // through the instanceof check.
            int result = this.getClass().getName().hashCode() + 527;
            result = result * 31 + (this.context == null ? 0 : this.context.hashCode());
            return result;
        }

        public PruneInputContextResponse copy() {
            try {
                // The cast is to this class because the superclass clone keeps the runtime type.
                // The context copy is the only deep step this message needs.
                PruneInputContextResponse result = (PruneInputContextResponse) super.cloneMessage();
                if (this.context != null) {
                    result.context = this.context.copy();
                }
                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public PruneInputContextResponse clear() {
            this.context = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.context != null) {
                size += ProtoWriter.computeMessageSize(1, this.context);
            }
            return size;
        }

        @Override
        public PruneInputContextResponse mergeFrom(ProtoReader input) {
            while (true) {
                // Parsing merges, it does not reset. Calling mergeFrom on a response that already
                // has a context merges the new bytes into it, so call clear() first when reusing
                // an instance for a fresh message.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        if (this.context == null) {
                            this.context = new InputContext();
                        }
                        input.readMessage(this.context);
                        break;
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            // A response without a context writes none of its own fields, so it round-trips back
            // to a null context.
            if (this.context != null) {
                output.writeMessage(1, this.context);
            }
            super.writeTo(output);
        }
    }

    /**
     * Request pairing an InputContext (field 1) with two int32 values, start (field 2) and end
     * (field 3). Zero is the default for both, so a zero start or end looks the same on the wire
     * as one that was never set.
     */
    final class PruneInputContextRequest extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(PruneInputContextRequest.class);
        public int start;
        public InputContext context;
        public int end;

        public PruneInputContextRequest() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof PruneInputContextRequest)) {
                return false;
            }
            PruneInputContextRequest other = (PruneInputContextRequest) o;
            // The context is compared first, then start and end. All three must match, and a null
            // context matches only a null context.
            if (this.context == null) {
                if (other.context != null) {
                    return false;
                }
            } else if (!this.context.equals(other.context)) {
                return false;
            }
            return this.start == other.start && this.end == other.end;
        }

        @Override
        public int hashCode() {
            int result = this.getClass().getName().hashCode() + 527;
            result = result * 31 + (this.context == null ? 0 : this.context.hashCode());
            // Fields fold in the same order equals compares them, context then start then end,
            // each step multiplying the running value by 31. Swapped start and end values
            // therefore usually hash differently.
            result = result * 31 + this.start;
            result = result * 31 + this.end;
            return result;
        }

        public PruneInputContextRequest copy() {
            try {
                PruneInputContextRequest result = (PruneInputContextRequest) super.cloneMessage();
                // start and end are primitives carried over by the clone, so only the context
                // needs an explicit copy to keep the two requests independent.
                if (this.context != null) {
                    result.context = this.context.copy();
                }
                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public PruneInputContextRequest clear() {
            this.context = null;
            // Both offsets return to 0, the value that computeSerializedSize and writeTo treat as
            // absent.
            this.start = 0;
            this.end = 0;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.context != null) {
                size += ProtoWriter.computeMessageSize(1, this.context);
            }
            // Each int32 adds one tag byte plus its varint. start = 5 costs 2 bytes and start =
            // 300 costs 3. A negative value such as -1 uses the 10-byte sign-extended varint of
            // the standard int32 encoding, 11 bytes in all.
            if (this.start != 0) {
                size += ProtoWriter.computeInt32Size(2, this.start);
            }
            if (this.end != 0) {
                size += ProtoWriter.computeInt32Size(3, this.end);
            }
            return size;
        }

        @Override
        public PruneInputContextRequest mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        if (this.context == null) {
                            this.context = new InputContext();
                        }
                        input.readMessage(this.context);
                        break;
                    // Tag 16 is field 2 and tag 24 is field 3, both varint type 0. A later
                    // occurrence of either overwrites the earlier value, unlike the context, which
                    // merges.
                    case 16:
                        this.start = input.readInt32();
                        break;
                    case 24:
                        this.end = input.readInt32();
                        break;
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            if (this.context != null) {
                output.writeMessage(1, this.context);
            }
            // The zero checks here must match those in computeSerializedSize, or the reported size
            // and the bytes written would disagree.
            if (this.start != 0) {
                output.writeInt32(2, this.start);
            }
            if (this.end != 0) {
                output.writeInt32(3, this.end);
            }
            super.writeTo(output);
        }
    }

    /**
     * Holds two floats and five booleans under field numbers 1 to 7. The names do not follow field
     * order: boolParam1 is field 1, floatParam1 field 2, boolParam2 field 3, boolParam3 field 4,
     * floatParam2 field 5, boolParam4 field 6 and boolParam5 field 7.
     */
    final class ExperimentValues extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(ExperimentValues.class);
        public float floatParam1;
        public boolean boolParam1;
        public float floatParam2;
        public boolean boolParam2;
        public boolean boolParam3;
        public boolean boolParam4;
        /**
         * boolParam5 is private, and within this class only clear() and mergeFrom assign it. It
         * still takes part in equals, hashCode and serialization, so a value parsed from input is
         * written back out.
         */
        private boolean boolParam5;

        public ExperimentValues() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof ExperimentValues)) {
                return false;
            }
            ExperimentValues other = (ExperimentValues) o;
            // Floats are compared through floatToIntBits, so NaN equals NaN while 0.0F and -0.0F
            // differ, unlike with the == operator. hashCode uses the same bit patterns, so the two
            // methods agree.
            return this.boolParam1 == other.boolParam1
                    && Float.floatToIntBits(this.floatParam1) == Float.floatToIntBits(other.floatParam1)
                    && this.boolParam2 == other.boolParam2
                    && this.boolParam3 == other.boolParam3
                    && Float.floatToIntBits(this.floatParam2) == Float.floatToIntBits(other.floatParam2)
                    && this.boolParam4 == other.boolParam4
                    && this.boolParam5 == other.boolParam5;
        }

        @Override
        public int hashCode() {
            int result = this.getClass().getName().hashCode() + 527;
            // 1231 and 1237 are the values Boolean.hashCode uses for true and false. Each field
            // folds in with the multiply-by-31 step, in the same order equals checks them.
            result = result * 31 + (this.boolParam1 ? 1231 : 1237);
            result = result * 31 + Float.floatToIntBits(this.floatParam1);
            result = result * 31 + (this.boolParam2 ? 1231 : 1237);
            result = result * 31 + (this.boolParam3 ? 1231 : 1237);
            result = result * 31 + Float.floatToIntBits(this.floatParam2);
            result = result * 31 + (this.boolParam4 ? 1231 : 1237);
            result = result * 31 + (this.boolParam5 ? 1231 : 1237);
            return result;
        }

        public ExperimentValues copy() {
            try {
                // Every field is a primitive, so the superclass clone result is returned as is;
                // there is no nested message or array to duplicate.
                return (ExperimentValues) super.cloneMessage();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public ExperimentValues clear() {
            this.boolParam1 = false;
            this.floatParam1 = 0.0F;
            this.boolParam2 = false;
            this.boolParam3 = false;
            this.floatParam2 = 0.0F;
            this.boolParam4 = false;
            this.boolParam5 = false;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Booleans and floats have fixed payloads: a true boolean costs its tag plus 1 byte, a
            // non-zero float its tag plus 4. With boolParam1 = true and floatParam1 = 0.5F, the
            // total is (1 + 1) + (1 + 4) = 7 bytes.
            if (this.boolParam1) {
                size += ProtoWriter.computeTagSize(1) + 1;
            }
            // The zero test compares bit patterns, so -0.0F, whose bits differ from those of 0.0F,
            // is counted and written. Only positive zero is treated as absent.
            if (Float.floatToIntBits(this.floatParam1) != Float.floatToIntBits(0.0F)) {
                size += ProtoWriter.computeTagSize(2) + 4;
            }
            if (this.boolParam2) {
                size += ProtoWriter.computeTagSize(3) + 1;
            }
            if (this.boolParam3) {
                size += ProtoWriter.computeTagSize(4) + 1;
            }
            if (Float.floatToIntBits(this.floatParam2) != Float.floatToIntBits(0.0F)) {
                size += ProtoWriter.computeTagSize(5) + 4;
            }
            if (this.boolParam4) {
                size += ProtoWriter.computeTagSize(6) + 1;
            }
            if (this.boolParam5) {
                size += ProtoWriter.computeTagSize(7) + 1;
            }
            return size;
        }

        @Override
        public ExperimentValues mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.boolParam1 = input.readBool();
                        break;
                    // Tag 21 is field 2 with wire type 5, a fixed 32-bit value, and 45 is field 5
                    // with the same type. The booleans use varint type 0, giving tags 8, 24, 32,
                    // 48 and 56.
                    case 21:
                        this.floatParam1 = input.readFloat();
                        break;
                    case 24:
                        this.boolParam2 = input.readBool();
                        break;
                    case 32:
                        this.boolParam3 = input.readBool();
                        break;
                    case 45:
                        this.floatParam2 = input.readFloat();
                        break;
                    case 48:
                        this.boolParam4 = input.readBool();
                        break;
                    case 56:
                        this.boolParam5 = input.readBool();
                        break;
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            // Each condition mirrors the one in computeSerializedSize. Adding a field to one
            // method without the other makes the reported size disagree with the bytes written.
            if (this.boolParam1) {
                output.writeBool(1, this.boolParam1);
            }
            if (Float.floatToIntBits(this.floatParam1) != Float.floatToIntBits(0.0F)) {
                output.writeFloat(2, this.floatParam1);
            }
            if (this.boolParam2) {
                output.writeBool(3, this.boolParam2);
            }
            if (this.boolParam3) {
                output.writeBool(4, this.boolParam3);
            }
            if (Float.floatToIntBits(this.floatParam2) != Float.floatToIntBits(0.0F)) {
                output.writeFloat(5, this.floatParam2);
            }
            if (this.boolParam4) {
                output.writeBool(6, this.boolParam4);
            }
            if (this.boolParam5) {
                output.writeBool(7, this.boolParam5);
            }
            super.writeTo(output);
        }
    }

    /**
     * Wraps a repeated list of ParameterProtos.Parameter messages under field 1. clear() installs
     * that type's shared empty array rather than null, so the field is non-null after
     * construction.
     */
    final class KeyboardDecoderParams extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(KeyboardDecoderParams.class);
        public ParameterProtos.Parameter[] parameters;

        public KeyboardDecoderParams() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof KeyboardDecoderParams)) {
                return false;
            }
            KeyboardDecoderParams other = (KeyboardDecoderParams) o;
            // Array equality is delegated to InternalNano.arrayEquals, and hashCode uses the
            // matching arrayHashCode. Keep the two helpers paired if either changes.
            return InternalNano.arrayEquals(this.parameters, other.parameters);
        }

        @Override
        public int hashCode() {
            return (this.getClass().getName().hashCode() + 527) * 31 + InternalNano.arrayHashCode(this.parameters);
        }

        public KeyboardDecoderParams copy() {
            try {
                KeyboardDecoderParams result = (KeyboardDecoderParams) super.cloneMessage();
                // A new array is allocated and each non-null element copied, while null slots stay
                // null. An empty array skips this block, and the result keeps the reference the
                // clone produced; a zero-length array has no elements to change.
                if (this.parameters != null && this.parameters.length > 0) {
                    result.parameters = new ParameterProtos.Parameter[this.parameters.length];
                    for (int i = 0; i < this.parameters.length; i++) {
                        if (this.parameters[i] != null) {
                            result.parameters[i] = this.parameters[i].copy();
                        }
                    }
                }
                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public KeyboardDecoderParams clear() {
            this.parameters = ParameterProtos.Parameter.emptyArray();
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Each non-null element adds its own tag, length prefix and body. Null slots are
            // skipped here and in writeTo, so an array [p, null, q] serializes as two parameters
            // and parses back with length 2.
            if (this.parameters != null && this.parameters.length > 0) {
                for (int i = 0; i < this.parameters.length; i++) {
                    ParameterProtos.Parameter element = this.parameters[i];
                    if (element != null) {
                        size += ProtoWriter.computeMessageSize(1, element);
                    }
                }
            }
            return size;
        }

        @Override
        public KeyboardDecoderParams mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        // arrayLength is treated as the count of back-to-back field-1 entries
                        // starting here. The loop parses all but the last and calls readTag after
                        // each, consuming the next entry's tag. The last entry gets no readTag
                        // because the outer loop reads whatever tag follows.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int i = this.parameters == null ? 0 : this.parameters.length;
                        // New entries are appended after existing ones. With two parameters
                        // already present and a run of three, the new array has length 5: slots 0
                        // and 1 are copied, and slots 2 to 4 are freshly parsed.
                        ParameterProtos.Parameter[] newArray = new ParameterProtos.Parameter[arrayLength + i];
                        if (i != 0) {
                            System.arraycopy(this.parameters, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new ParameterProtos.Parameter();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new ParameterProtos.Parameter();
                        input.readMessage(newArray[i]);
                        this.parameters = newArray;
                        break;
                    }
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            if (this.parameters != null && this.parameters.length > 0) {
                for (int i = 0; i < this.parameters.length; i++) {
                    ParameterProtos.Parameter element = this.parameters[i];
                    if (element != null) {
                        output.writeMessage(1, element);
                    }
                }
            }
            super.writeTo(output);
        }
    }

    /**
     * Runtime settings: eleven booleans, three int32 modes limited to fixed ranges on read, and a
     * nested ExperimentValues. Field numbers follow write order: flag1 to flag6 are 1 to 6,
     * decoderMode 7, flag7 8, experimentValues 9, predictionMode 10, flag8 11, flag9 12,
     * spellingMode 13, flag10 14 and flag11 15.
     */
    final class KeyboardRuntimeParams extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(KeyboardRuntimeParams.class);
        public int decoderMode;
        public ExperimentValues experimentValues;
        public boolean flag1;
        public int predictionMode;
        public boolean flag2;
        public int spellingMode;
        public boolean flag3;
        public boolean flag4;
        public boolean flag5;
        public boolean flag6;
        public boolean flag7;
        public boolean flag8;
        public boolean flag9;
        /**
         * flag10 and flag11 are private, and within this class only clear() and mergeFrom assign
         * them. equals, hashCode and writeTo still include them, so parsed values are compared and
         * written back.
         */
        private boolean flag10;
        private boolean flag11;

        public KeyboardRuntimeParams() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof KeyboardRuntimeParams)) {
                return false;
            }
            KeyboardRuntimeParams other = (KeyboardRuntimeParams) o;
            // Cheap primitive comparisons run first, so a mismatch exits before the nested
            // ExperimentValues comparison. The full check still covers every field.
            if (this.flag1 != other.flag1
                    || this.flag2 != other.flag2
                    || this.flag3 != other.flag3
                    || this.flag4 != other.flag4
                    || this.flag5 != other.flag5
                    || this.flag6 != other.flag6
                    || this.decoderMode != other.decoderMode
                    || this.flag7 != other.flag7) {
                return false;
            }
            // A null experimentValues matches only null. An all-default ExperimentValues is
            // non-null and is written as field 9 with zero length, 2 bytes, so it differs from
            // null both here and on the wire.
            if (this.experimentValues == null) {
                if (other.experimentValues != null) {
                    return false;
                }
            } else if (!this.experimentValues.equals(other.experimentValues)) {
                return false;
            }
            return this.predictionMode == other.predictionMode
                    && this.flag8 == other.flag8
                    && this.flag9 == other.flag9
                    && this.spellingMode == other.spellingMode
                    && this.flag10 == other.flag10
                    && this.flag11 == other.flag11;
        }

        @Override
        public int hashCode() {
            int result = this.getClass().getName().hashCode() + 527;
            result = result * 31 + (this.flag1 ? 1231 : 1237);
            result = result * 31 + (this.flag2 ? 1231 : 1237);
            result = result * 31 + (this.flag3 ? 1231 : 1237);
            result = result * 31 + (this.flag4 ? 1231 : 1237);
            result = result * 31 + (this.flag5 ? 1231 : 1237);
            result = result * 31 + (this.flag6 ? 1231 : 1237);
            result = result * 31 + this.decoderMode;
            result = result * 31 + (this.flag7 ? 1231 : 1237);
            // The nested hash sits between flag7 and predictionMode, matching the order equals
            // uses. A null nested message contributes 0.
            result = result * 31 + (this.experimentValues == null ? 0 : this.experimentValues.hashCode());
            result = result * 31 + this.predictionMode;
            result = result * 31 + (this.flag8 ? 1231 : 1237);
            result = result * 31 + (this.flag9 ? 1231 : 1237);
            result = result * 31 + this.spellingMode;
            result = result * 31 + (this.flag10 ? 1231 : 1237);
            result = result * 31 + (this.flag11 ? 1231 : 1237);
            return result;
        }

        public KeyboardRuntimeParams copy() {
            try {
                KeyboardRuntimeParams result = (KeyboardRuntimeParams) super.cloneMessage();
                // Only experimentValues needs duplicating. The booleans and mode ints are
                // primitives carried by the clone.
                if (this.experimentValues != null) {
                    result.experimentValues = this.experimentValues.copy();
                }
                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public KeyboardRuntimeParams clear() {
            this.flag1 = false;
            this.flag2 = false;
            this.flag3 = false;
            this.flag4 = false;
            this.flag5 = false;
            this.flag6 = false;
            // All three modes return to 0, which is inside every accepted range and is omitted on
            // write.
            this.decoderMode = 0;
            this.flag7 = false;
            this.experimentValues = null;
            this.predictionMode = 0;
            this.flag8 = false;
            this.flag9 = false;
            this.spellingMode = 0;
            this.flag10 = false;
            this.flag11 = false;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.flag1) {
                size += ProtoWriter.computeTagSize(1) + 1;
            }
            if (this.flag2) {
                size += ProtoWriter.computeTagSize(2) + 1;
            }
            if (this.flag3) {
                size += ProtoWriter.computeTagSize(3) + 1;
            }
            if (this.flag4) {
                size += ProtoWriter.computeTagSize(4) + 1;
            }
            if (this.flag5) {
                size += ProtoWriter.computeTagSize(5) + 1;
            }
            if (this.flag6) {
                size += ProtoWriter.computeTagSize(6) + 1;
            }
            // The three mode ints are written as plain int32 whenever non-zero. mergeFrom limits
            // the values it accepts, so a value outside those ranges set directly on the field is
            // written but not taken back in by this class's reader.
            if (this.decoderMode != 0) {
                size += ProtoWriter.computeInt32Size(7, this.decoderMode);
            }
            if (this.flag7) {
                size += ProtoWriter.computeTagSize(8) + 1;
            }
            if (this.experimentValues != null) {
                size += ProtoWriter.computeMessageSize(9, this.experimentValues);
            }
            if (this.predictionMode != 0) {
                size += ProtoWriter.computeInt32Size(10, this.predictionMode);
            }
            if (this.flag8) {
                size += ProtoWriter.computeTagSize(11) + 1;
            }
            if (this.flag9) {
                size += ProtoWriter.computeTagSize(12) + 1;
            }
            if (this.spellingMode != 0) {
                size += ProtoWriter.computeInt32Size(13, this.spellingMode);
            }
            if (this.flag10) {
                size += ProtoWriter.computeTagSize(14) + 1;
            }
            if (this.flag11) {
                size += ProtoWriter.computeTagSize(15) + 1;
            }
            return size;
        }

        @Override
        public KeyboardRuntimeParams mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.flag1 = input.readBool();
                        break;
                    case 16:
                        this.flag2 = input.readBool();
                        break;
                    case 24:
                        this.flag3 = input.readBool();
                        break;
                    case 32:
                        this.flag4 = input.readBool();
                        break;
                    case 40:
                        this.flag5 = input.readBool();
                        break;
                    case 48:
                        this.flag6 = input.readBool();
                        break;
                    // Field 7 accepts only 0 to 3. Any other number is read and discarded, leaving
                    // decoderMode at its previous value; for example, reading 5 right after
                    // clear() keeps 0.
                    case 56: {
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                this.decoderMode = value;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 64:
                        this.flag7 = input.readBool();
                        break;
                    // Tag 74 is field 9 with length-delimited type 2. An existing ExperimentValues
                    // is merged into rather than replaced, so its scalars are overwritten one by
                    // one and unsent ones keep their values.
                    case 74:
                        if (this.experimentValues == null) {
                            this.experimentValues = new ExperimentValues();
                        }
                        input.readMessage(this.experimentValues);
                        break;
                    // predictionMode (field 10, tag 80) and, below, spellingMode (field 13, tag
                    // 104) accept only 0, 1 and 2. Other values leave the field unchanged.
                    case 80: {
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                                this.predictionMode = value;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 88:
                        this.flag8 = input.readBool();
                        break;
                    case 96:
                        this.flag9 = input.readBool();
                        break;
                    case 104: {
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                                this.spellingMode = value;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 112:
                        this.flag10 = input.readBool();
                        break;
                    // Field 15 gives tag 120, the largest tag in this message, which still fits in
                    // one varint byte because only values of 128 and up need two.
                    case 120:
                        this.flag11 = input.readBool();
                        break;
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            if (this.flag1) {
                output.writeBool(1, this.flag1);
            }
            if (this.flag2) {
                output.writeBool(2, this.flag2);
            }
            if (this.flag3) {
                output.writeBool(3, this.flag3);
            }
            if (this.flag4) {
                output.writeBool(4, this.flag4);
            }
            if (this.flag5) {
                output.writeBool(5, this.flag5);
            }
            if (this.flag6) {
                output.writeBool(6, this.flag6);
            }
            if (this.decoderMode != 0) {
                output.writeInt32(7, this.decoderMode);
            }
            if (this.flag7) {
                output.writeBool(8, this.flag7);
            }
            if (this.experimentValues != null) {
                output.writeMessage(9, this.experimentValues);
            }
            if (this.predictionMode != 0) {
                output.writeInt32(10, this.predictionMode);
            }
            if (this.flag8) {
                output.writeBool(11, this.flag8);
            }
            if (this.flag9) {
                output.writeBool(12, this.flag9);
            }
            if (this.spellingMode != 0) {
                output.writeInt32(13, this.spellingMode);
            }
            if (this.flag10) {
                output.writeBool(14, this.flag10);
            }
            if (this.flag11) {
                output.writeBool(15, this.flag11);
            }
            super.writeTo(output);
        }
    }

    /**
     * Decoder result: an optional InputContext (field 1), repeated candidate strings (2), repeated
     * int32 codes (3) and repeated float scores (4). The reader accepts codes and scores either
     * one value per tag or packed, while writeTo always emits one value per tag.
     */
    final class KeyboardDecoderResponse extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(KeyboardDecoderResponse.class);
        public InputContext context;
        public String[] candidates;
        /**
         * codes and scores are private. Within this class only mergeFrom and clear() assign them,
         * yet they take part in equality, copying and writing.
         */
        private int[] codes;
        private float[] scores;

        public KeyboardDecoderResponse() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof KeyboardDecoderResponse)) {
                return false;
            }
            KeyboardDecoderResponse other = (KeyboardDecoderResponse) o;
            if (this.context == null) {
                if (other.context != null) {
                    return false;
                }
            } else if (!this.context.equals(other.context)) {
                return false;
            }
            // The three arrays are compared through InternalNano.arrayEquals, after the context
            // check. hashCode folds in arrayHashCode for the same three arrays in the same order.
            return InternalNano.arrayEquals(this.candidates, other.candidates)
                    && InternalNano.arrayEquals(this.codes, other.codes)
                    && InternalNano.arrayEquals(this.scores, other.scores);
        }

        @Override
        public int hashCode() {
            int result = this.getClass().getName().hashCode() + 527;
            result = result * 31 + (this.context == null ? 0 : this.context.hashCode());
            result = result * 31 + InternalNano.arrayHashCode(this.candidates);
            result = result * 31 + InternalNano.arrayHashCode(this.codes);
            result = result * 31 + InternalNano.arrayHashCode(this.scores);
            return result;
        }

        public KeyboardDecoderResponse copy() {
            try {
                KeyboardDecoderResponse result = (KeyboardDecoderResponse) super.cloneMessage();
                if (this.context != null) {
                    result.context = this.context.copy();
                }
                // Each array is cloned so the copy's arrays can change without affecting this
                // message. For candidates, the clone shares the String elements, which is enough
                // because Java strings are immutable.
                if (this.candidates != null && this.candidates.length > 0) {
                    result.candidates = (String[]) this.candidates.clone();
                }
                if (this.codes != null && this.codes.length > 0) {
                    result.codes = (int[]) this.codes.clone();
                }
                if (this.scores != null && this.scores.length > 0) {
                    result.scores = (float[]) this.scores.clone();
                }
                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public KeyboardDecoderResponse clear() {
            this.context = null;
            this.candidates = WireFormatNano.EMPTY_STRING_ARRAY;
            this.codes = WireFormatNano.EMPTY_INT_ARRAY;
            this.scores = WireFormatNano.EMPTY_FLOAT_ARRAY;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.context != null) {
                size += ProtoWriter.computeMessageSize(1, this.context);
            }
            // Field numbers below 16 have one-byte tags, so each non-null string adds one tag byte
            // plus its length-prefixed UTF-8 body. For example, candidates {"hi", ""} cost (1 + 2)
            // + (1 + 0) + 2 tags = 6 bytes. Nulls are counted neither here nor in writeTo.
            if (this.candidates != null && this.candidates.length > 0) {
                int dataSize = 0;
                int dataCount = 0;
                for (int i = 0; i < this.candidates.length; i++) {
                    String element = this.candidates[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += ProtoWriter.computeStringSizeNoTag(element);
                    }
                }
                size = size + dataSize + dataCount * 1;
            }
            // Each code adds one tag byte and its varint, matching the one-tag-per-value output of
            // writeTo. Codes {1, 300} cost (1 + 1) + (1 + 2) = 5 bytes.
            if (this.codes != null && this.codes.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < this.codes.length; i++) {
                    dataSize += ProtoWriter.computeInt32SizeNoTag(this.codes[i]);
                }
                size = size + dataSize + this.codes.length * 1;
            }
            // Each score is a fixed 4 bytes plus a one-byte tag, so three scores add 15 bytes.
            if (this.scores != null && this.scores.length > 0) {
                size = size + this.scores.length * 4 + this.scores.length * 1;
            }
            return size;
        }

        @Override
        public KeyboardDecoderResponse mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        if (this.context == null) {
                            this.context = new InputContext();
                        }
                        input.readMessage(this.context);
                        break;
                    // Tag 18 is field 2, one length-delimited string per entry. New candidates are
                    // appended after any already present.
                    case 18: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        int i = this.candidates == null ? 0 : this.candidates.length;
                        String[] newArray = new String[arrayLength + i];
                        if (i != 0) {
                            System.arraycopy(this.candidates, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readString();
                            input.readTag();
                        }
                        newArray[i] = input.readString();
                        this.candidates = newArray;
                        break;
                    }
                    // Tag 24 is field 3 sent one varint per tag. The run is appended to codes
                    // already read, including any from an earlier packed block.
                    case 24: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 24);
                        int i = this.codes == null ? 0 : this.codes.length;
                        int[] newArray = new int[arrayLength + i];
                        if (i != 0) {
                            System.arraycopy(this.codes, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readInt32();
                            input.readTag();
                        }
                        newArray[i] = input.readInt32();
                        this.codes = newArray;
                        break;
                    }
                    case 26: {
                        // Packed encoding: count the values first, then read them.
                        int limit = input.pushLimit(input.readRawVarint32());
                        // Tag 26 is field 3 packed: a length prefix followed by bare varints.
                        // Varints vary in width, so the count is unknown until the block is
                        // scanned within the pushed limit, and rewindToPosition then returns to
                        // the start. Bytes 01 96 01 hold two values, 1 and 150.
                        int startPosition = input.getPosition();
                        int arrayLength = 0;
                        while (input.getBytesUntilLimit() > 0) {
                            input.readInt32();
                            arrayLength++;
                        }
                        input.rewindToPosition(startPosition);
                        int i = this.codes == null ? 0 : this.codes.length;
                        int[] newArray = new int[arrayLength + i];
                        if (i != 0) {
                            System.arraycopy(this.codes, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length; i++) {
                            newArray[i] = input.readInt32();
                        }
                        this.codes = newArray;
                        // popLimit restores the outer boundary saved by pushLimit, so reading
                        // resumes with the next field of this message rather than stopping at the
                        // packed block's end.
                        input.popLimit(limit);
                        break;
                    }
                    // Tag 34 is field 4 packed. Floats are a fixed 4 bytes, so the count is simply
                    // length / 4 with no counting pass; a 12-byte block yields three scores,
                    // appended after any existing ones.
                    case 34: {
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        int arrayLength = length / 4;
                        int i = this.scores == null ? 0 : this.scores.length;
                        float[] newArray = new float[arrayLength + i];
                        if (i != 0) {
                            System.arraycopy(this.scores, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length; i++) {
                            newArray[i] = input.readFloat();
                        }
                        this.scores = newArray;
                        input.popLimit(limit);
                        break;
                    }
                    // Tag 37 is field 4 sent one fixed32 value per tag, type 5, the form writeTo
                    // produces.
                    case 37: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 37);
                        int i = this.scores == null ? 0 : this.scores.length;
                        float[] newArray = new float[arrayLength + i];
                        if (i != 0) {
                            System.arraycopy(this.scores, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readFloat();
                            input.readTag();
                        }
                        newArray[i] = input.readFloat();
                        this.scores = newArray;
                        break;
                    }
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            if (this.context != null) {
                output.writeMessage(1, this.context);
            }
            if (this.candidates != null && this.candidates.length > 0) {
                for (int i = 0; i < this.candidates.length; i++) {
                    String element = this.candidates[i];
                    if (element != null) {
                        output.writeString(2, element);
                    }
                }
            }
            // Codes and scores are written one tag per value, never packed, which is why
            // computeSerializedSize adds one tag byte per element.
            if (this.codes != null && this.codes.length > 0) {
                for (int i = 0; i < this.codes.length; i++) {
                    output.writeInt32(3, this.codes[i]);
                }
            }
            if (this.scores != null && this.scores.length > 0) {
                for (int i = 0; i < this.scores.length; i++) {
                    output.writeFloat(4, this.scores[i]);
                }
            }
            super.writeTo(output);
        }
    }

    /**
     * Holds a private repeated list of DecoderCallInstrumentation records under field 1. Its
     * structure matches KeyboardDecoderParams, with a different element type.
     */
    final class SpanInstrumentation extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(SpanInstrumentation.class);
        /**
         * Private, and within this class only clear() and mergeFrom assign it. clear() installs
         * the shared empty array, so it is non-null after construction.
         */
        private DecoderCallInstrumentation[] calls;

        public SpanInstrumentation() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof SpanInstrumentation)) {
                return false;
            }
            SpanInstrumentation other = (SpanInstrumentation) o;
            return InternalNano.arrayEquals(this.calls, other.calls);
        }

        @Override
        public int hashCode() {
            return (this.getClass().getName().hashCode() + 527) * 31 + InternalNano.arrayHashCode(this.calls);
        }

        public SpanInstrumentation copy() {
            try {
                SpanInstrumentation result = (SpanInstrumentation) super.cloneMessage();
                // Each non-null record is copied into a new array, so the copy's records,
                // including their configs and candidates, are separate objects from this
                // message's.
                if (this.calls != null && this.calls.length > 0) {
                    result.calls = new DecoderCallInstrumentation[this.calls.length];
                    for (int i = 0; i < this.calls.length; i++) {
                        if (this.calls[i] != null) {
                            result.calls[i] = this.calls[i].copy();
                        }
                    }
                }
                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public SpanInstrumentation clear() {
            this.calls = DecoderCallInstrumentation.emptyArray();
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.calls != null && this.calls.length > 0) {
                for (int i = 0; i < this.calls.length; i++) {
                    DecoderCallInstrumentation element = this.calls[i];
                    if (element != null) {
                        size += ProtoWriter.computeMessageSize(1, element);
                    }
                }
            }
            return size;
        }

        @Override
        public SpanInstrumentation mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        // The run of field-1 records is appended after the existing ones. readTag
                        // between records consumes the repeated tag, and the outer loop reads the
                        // tag after the last record.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int i = this.calls == null ? 0 : this.calls.length;
                        DecoderCallInstrumentation[] newArray = new DecoderCallInstrumentation[arrayLength + i];
                        if (i != 0) {
                            System.arraycopy(this.calls, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new DecoderCallInstrumentation();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new DecoderCallInstrumentation();
                        input.readMessage(newArray[i]);
                        this.calls = newArray;
                        break;
                    }
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            // Null slots are skipped, so they disappear on a round trip. The remaining records
            // keep their relative order.
            if (this.calls != null && this.calls.length > 0) {
                for (int i = 0; i < this.calls.length; i++) {
                    DecoderCallInstrumentation element = this.calls[i];
                    if (element != null) {
                        output.writeMessage(1, element);
                    }
                }
            }
            super.writeTo(output);
        }
    }

    /**
     * Record of one decoder call: a DecoderConfig (field 1), input and output strings (fields 2
     * and 3), DecodedCandidate entries (field 4) and a fromCache boolean (field 5). Every field is
     * private.
     */
    final class DecoderCallInstrumentation extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(DecoderCallInstrumentation.class);
        private String input;
        private DecoderConfigProtos.DecoderConfig config;
        private boolean fromCache;
        private DecodedCandidate[] candidates;
        private String output;
        /**
         * A lazily created zero-length array shared by every caller of emptyArray(). It is
         * volatile so a thread that sees it non-null also sees the fully built array.
         */
        private static volatile DecoderCallInstrumentation[] emptyCache;

        public static DecoderCallInstrumentation[] emptyArray() {
            // The first null check skips the lock once the array exists. The second, inside
            // InternalNano.LOCK, stops a thread that was waiting from replacing an array another
            // thread just created.
            if (emptyCache == null) {
                synchronized (InternalNano.LOCK) {
                    if (emptyCache == null) {
                        emptyCache = new DecoderCallInstrumentation[0];
                    }
                }
            }
            return emptyCache;
        }

        public DecoderCallInstrumentation() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof DecoderCallInstrumentation)) {
                return false;
            }
            DecoderCallInstrumentation other = (DecoderCallInstrumentation) o;
            // The comparison order (config, input, output, candidates, fromCache) differs from
            // field order but covers every field. hashCode follows the same order.
            if (this.config == null) {
                if (other.config != null) {
                    return false;
                }
            } else if (!this.config.equals(other.config)) {
                return false;
            }
            if (this.input == null) {
                if (other.input != null) {
                    return false;
                }
            } else if (!this.input.equals(other.input)) {
                return false;
            }
            if (this.output == null) {
                if (other.output != null) {
                    return false;
                }
            } else if (!this.output.equals(other.output)) {
                return false;
            }
            return InternalNano.arrayEquals(this.candidates, other.candidates)
                    && this.fromCache == other.fromCache;
        }

        @Override
        public int hashCode() {
            int result = this.getClass().getName().hashCode() + 527;
            result = result * 31 + (this.config == null ? 0 : this.config.hashCode());
            result = result * 31 + (this.input == null ? 0 : this.input.hashCode());
            result = result * 31 + (this.output == null ? 0 : this.output.hashCode());
            result = result * 31 + InternalNano.arrayHashCode(this.candidates);
            result = result * 31 + (this.fromCache ? 1231 : 1237);
            return result;
        }

        public DecoderCallInstrumentation copy() {
            try {
                // The config and each candidate are copied. The input and output strings are
                // shared, which needs no copy because strings are immutable.
                DecoderCallInstrumentation result = (DecoderCallInstrumentation) super.cloneMessage();
                if (this.config != null) {
                    result.config = this.config.copy();
                }
                if (this.candidates != null && this.candidates.length > 0) {
                    result.candidates = new DecodedCandidate[this.candidates.length];
                    for (int i = 0; i < this.candidates.length; i++) {
                        if (this.candidates[i] != null) {
                            result.candidates[i] = this.candidates[i].copy();
                        }
                    }
                }
                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public DecoderCallInstrumentation clear() {
            this.config = null;
            // input and output default to the empty string, not null. computeSerializedSize and
            // writeTo call equals on them, so both must stay non-null.
            this.input = "";
            this.output = "";
            this.candidates = DecodedCandidate.emptyArray();
            this.fromCache = false;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.config != null) {
                size += ProtoWriter.computeMessageSize(1, this.config);
            }
            // An empty input or output is treated as unset and omitted. A one-character ASCII
            // input costs tag 1 + length 1 + 1 byte = 3 bytes.
            if (!this.input.equals("")) {
                size += ProtoWriter.computeStringSize(2, this.input);
            }
            if (!this.output.equals("")) {
                size += ProtoWriter.computeStringSize(3, this.output);
            }
            if (this.candidates != null && this.candidates.length > 0) {
                for (int i = 0; i < this.candidates.length; i++) {
                    DecodedCandidate element = this.candidates[i];
                    if (element != null) {
                        size += ProtoWriter.computeMessageSize(4, element);
                    }
                }
            }
            if (this.fromCache) {
                size += ProtoWriter.computeTagSize(5) + 1;
            }
            return size;
        }

        /**
         * Same read loop as the other messages, with the parameter named reader. Tags 10, 18 and
         * 26 are fields 1 to 3, length-delimited; 34 is field 4 and 40 is the fromCache varint in
         * field 5.
         */
        @Override
        public DecoderCallInstrumentation mergeFrom(ProtoReader reader) {
            while (true) {
                int tag = reader.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        if (this.config == null) {
                            this.config = new DecoderConfigProtos.DecoderConfig();
                        }
                        reader.readMessage(this.config);
                        break;
                    case 18:
                        this.input = reader.readString();
                        break;
                    case 26:
                        this.output = reader.readString();
                        break;
                    case 34: {
                        // Candidate records in field 4 are appended in arrival order after any
                        // already present.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(reader, 34);
                        int i = this.candidates == null ? 0 : this.candidates.length;
                        DecodedCandidate[] newArray = new DecodedCandidate[arrayLength + i];
                        if (i != 0) {
                            System.arraycopy(this.candidates, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new DecodedCandidate();
                            reader.readMessage(newArray[i]);
                            reader.readTag();
                        }
                        newArray[i] = new DecodedCandidate();
                        reader.readMessage(newArray[i]);
                        this.candidates = newArray;
                        break;
                    }
                    case 40:
                        this.fromCache = reader.readBool();
                        break;
                    default:
                        if (!reader.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter writer) throws ProtoWriter.WriteException {
            if (this.config != null) {
                writer.writeMessage(1, this.config);
            }
            if (!this.input.equals("")) {
                writer.writeString(2, this.input);
            }
            if (!this.output.equals("")) {
                writer.writeString(3, this.output);
            }
            if (this.candidates != null && this.candidates.length > 0) {
                for (int i = 0; i < this.candidates.length; i++) {
                    DecodedCandidate element = this.candidates[i];
                    if (element != null) {
                        writer.writeMessage(4, element);
                    }
                }
            }
            // fromCache is written only when true, so false and absent look the same on the wire.
            if (this.fromCache) {
                writer.writeBool(5, this.fromCache);
            }
            super.writeTo(writer);
        }
    }

    /**
     * One decoded suggestion: source (field 1, 0 to 3 accepted on read), text (2), autoCommit (3),
     * private floats score, weight and probability (4 to 6), index (7), a private float list
     * confidences (8) and a private rank (9).
     */
    final class DecodedCandidate extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(DecodedCandidate.class);
        public int source;
        public String text;
        public boolean autoCommit;
        private float score;
        private float weight;
        private float probability;
        public int index;
        private float[] confidences;
        private int rank;
        /**
         * A shared zero-length array, created once under InternalNano.LOCK. TextSpan and
         * DecoderCallInstrumentation use it as the default for their candidate lists.
         */
        private static volatile DecodedCandidate[] emptyCache;

        public static DecodedCandidate[] emptyArray() {
            if (emptyCache == null) {
                synchronized (InternalNano.LOCK) {
                    if (emptyCache == null) {
                        emptyCache = new DecodedCandidate[0];
                    }
                }
            }
            return emptyCache;
        }

        public DecodedCandidate() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof DecodedCandidate)) {
                return false;
            }
            DecodedCandidate other = (DecodedCandidate) o;
            // source is checked first, then text, with a null text equal only to null. Floats are
            // compared by bit pattern, so -0.0F and 0.0F differ.
            if (this.source != other.source) {
                return false;
            }
            if (this.text == null) {
                if (other.text != null) {
                    return false;
                }
            } else if (!this.text.equals(other.text)) {
                return false;
            }
            return this.autoCommit == other.autoCommit
                    && Float.floatToIntBits(this.score) == Float.floatToIntBits(other.score)
                    && Float.floatToIntBits(this.weight) == Float.floatToIntBits(other.weight)
                    && Float.floatToIntBits(this.probability) == Float.floatToIntBits(other.probability)
                    && this.index == other.index
                    && InternalNano.arrayEquals(this.confidences, other.confidences)
                    && this.rank == other.rank;
        }

        @Override
        public int hashCode() {
            int result = this.getClass().getName().hashCode() + 527;
            result = result * 31 + this.source;
            result = result * 31 + (this.text == null ? 0 : this.text.hashCode());
            result = result * 31 + (this.autoCommit ? 1231 : 1237);
            result = result * 31 + Float.floatToIntBits(this.score);
            result = result * 31 + Float.floatToIntBits(this.weight);
            result = result * 31 + Float.floatToIntBits(this.probability);
            result = result * 31 + this.index;
            result = result * 31 + InternalNano.arrayHashCode(this.confidences);
            result = result * 31 + this.rank;
            return result;
        }

        public DecodedCandidate copy() {
            try {
                DecodedCandidate result = (DecodedCandidate) super.cloneMessage();
                // Only confidences needs cloning. The other fields are primitives or the immutable
                // text string.
                if (this.confidences != null && this.confidences.length > 0) {
                    result.confidences = (float[]) this.confidences.clone();
                }
                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public DecodedCandidate clear() {
            this.source = 0;
            // text defaults to the empty string. The sizing and writing code call equals on it, so
            // it must not be null.
            this.text = "";
            this.autoCommit = false;
            this.score = 0.0F;
            this.weight = 0.0F;
            this.probability = 0.0F;
            this.index = 0;
            this.confidences = WireFormatNano.EMPTY_FLOAT_ARRAY;
            this.rank = 0;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.source != 0) {
                size += ProtoWriter.computeInt32Size(1, this.source);
            }
            if (!this.text.equals("")) {
                size += ProtoWriter.computeStringSize(2, this.text);
            }
            if (this.autoCommit) {
                size += ProtoWriter.computeTagSize(3) + 1;
            }
            // Each non-zero float costs a one-byte tag plus 4 data bytes. Setting score, weight
            // and probability all non-zero adds 15 bytes, while -0.0F counts as non-zero here.
            if (Float.floatToIntBits(this.score) != Float.floatToIntBits(0.0F)) {
                size += ProtoWriter.computeTagSize(4) + 4;
            }
            if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(0.0F)) {
                size += ProtoWriter.computeTagSize(5) + 4;
            }
            if (Float.floatToIntBits(this.probability) != Float.floatToIntBits(0.0F)) {
                size += ProtoWriter.computeTagSize(6) + 4;
            }
            if (this.index != 0) {
                size += ProtoWriter.computeInt32Size(7, this.index);
            }
            // Each confidence is written as its own field-8 entry, 1 tag byte plus 4 data bytes,
            // so two confidences add 10 bytes. The packed form is accepted on read but not
            // produced.
            if (this.confidences != null && this.confidences.length > 0) {
                size = size + this.confidences.length * 4 + this.confidences.length * 1;
            }
            if (this.rank != 0) {
                size += ProtoWriter.computeInt32Size(9, this.rank);
            }
            return size;
        }

        @Override
        public DecodedCandidate mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 8 accepts source values 0 to 3. A value of 4 or more, or a negative one,
                    // is discarded, and source keeps its previous value.
                    case 8: {
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                this.source = value;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 18:
                        this.text = input.readString();
                        break;
                    case 24:
                        this.autoCommit = input.readBool();
                        break;
                    // Tags 37, 45 and 53 are fields 4, 5 and 6 with fixed 32-bit type 5, read as
                    // floats. A later occurrence overwrites an earlier one.
                    case 37:
                        this.score = input.readFloat();
                        break;
                    case 45:
                        this.weight = input.readFloat();
                        break;
                    case 53:
                        this.probability = input.readFloat();
                        break;
                    case 56:
                        this.index = input.readInt32();
                        break;
                    // Tag 66 is field 8 packed, (8 << 3) | 2. With 4-byte floats the count is
                    // length / 4, so a 16-byte block appends four confidences.
                    case 66: {
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        int arrayLength = length / 4;
                        int i = this.confidences == null ? 0 : this.confidences.length;
                        float[] newArray = new float[arrayLength + i];
                        if (i != 0) {
                            System.arraycopy(this.confidences, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length; i++) {
                            newArray[i] = input.readFloat();
                        }
                        this.confidences = newArray;
                        input.popLimit(limit);
                        break;
                    }
                    // Tag 69 is field 8 sent one fixed32 value per tag, the form writeTo emits.
                    // Both forms append to the same array, so mixed input keeps arrival order.
                    case 69: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 69);
                        int i = this.confidences == null ? 0 : this.confidences.length;
                        float[] newArray = new float[arrayLength + i];
                        if (i != 0) {
                            System.arraycopy(this.confidences, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readFloat();
                            input.readTag();
                        }
                        newArray[i] = input.readFloat();
                        this.confidences = newArray;
                        break;
                    }
                    case 72:
                        this.rank = input.readInt32();
                        break;
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            if (this.source != 0) {
                output.writeInt32(1, this.source);
            }
            if (!this.text.equals("")) {
                output.writeString(2, this.text);
            }
            if (this.autoCommit) {
                output.writeBool(3, this.autoCommit);
            }
            if (Float.floatToIntBits(this.score) != Float.floatToIntBits(0.0F)) {
                output.writeFloat(4, this.score);
            }
            if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(0.0F)) {
                output.writeFloat(5, this.weight);
            }
            if (Float.floatToIntBits(this.probability) != Float.floatToIntBits(0.0F)) {
                output.writeFloat(6, this.probability);
            }
            if (this.index != 0) {
                output.writeInt32(7, this.index);
            }
            if (this.confidences != null && this.confidences.length > 0) {
                for (int i = 0; i < this.confidences.length; i++) {
                    output.writeFloat(8, this.confidences[i]);
                }
            }
            if (this.rank != 0) {
                output.writeInt32(9, this.rank);
            }
            super.writeTo(output);
        }

    }

    /**
     * One span of text with its source, optional DecoderConfig, candidate list and chosen
     * candidate. It also links to other spans through parent (field 4) and nextSpan (field 13),
     * both TextSpan messages nested by value on the wire. A chain of n spans linked by nextSpan
     * nests n levels deep, and every method here recurses through it.
     */
    final class TextSpan extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(TextSpan.class);
        public int source;
        public DecoderConfigProtos.DecoderConfig spanConfig;
        public TextSpan parent;
        public DecodedCandidate[] candidates;
        public DecodedCandidate candidate;
        /**
         * flag5 is private and is field 6, ahead of the public flag1 to flag4, which are fields 7
         * to 10. flag6 (field 16), length (field 15) and instrumentation (field 11) are also
         * private.
         */
        private boolean flag5;
        public boolean flag1;
        public boolean flag2;
        public boolean flag3;
        public boolean flag4;
        private SpanInstrumentation instrumentation;
        public int index;
        public TextSpan nextSpan;
        private boolean flag6;
        private int length;
        public String text;
        private static volatile TextSpan[] emptyCache;

        public TextSpan() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        /**
         * Returns the shared zero-length TextSpan array. InputContext.clear() uses it, so every
         * new InputContext starts with the same empty span array.
         */
        public static TextSpan[] emptyArray() {
            if (emptyCache == null) {
                synchronized (InternalNano.LOCK) {
                    if (emptyCache == null) {
                        emptyCache = new TextSpan[0];
                    }
                }
            }
            return emptyCache;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof TextSpan)) {
                return false;
            }
            TextSpan other = (TextSpan) o;
            if (this.source != other.source) {
                return false;
            }
            if (this.text == null) {
                if (other.text != null) {
                    return false;
                }
            } else if (!this.text.equals(other.text)) {
                return false;
            }
            if (this.spanConfig == null) {
                if (other.spanConfig != null) {
                    return false;
                }
            } else if (!this.spanConfig.equals(other.spanConfig)) {
                return false;
            }
            // parent and nextSpan compare by value, so two spans are equal only when everything
            // reachable through those links is equal too. The links must not form a cycle, because
            // equals, hashCode, copy and writing all follow them recursively.
            if (this.parent == null) {
                if (other.parent != null) {
                    return false;
                }
            } else if (!this.parent.equals(other.parent)) {
                return false;
            }
            if (!InternalNano.arrayEquals(this.candidates, other.candidates)) {
                return false;
            }
            if (this.candidate == null) {
                if (other.candidate != null) {
                    return false;
                }
            } else if (!this.candidate.equals(other.candidate)) {
                return false;
            }
            // The five booleans are compared in one step, in declaration order. flag6 is checked
            // at the very end, together with length.
            if (this.flag5 != other.flag5
                    || this.flag1 != other.flag1
                    || this.flag2 != other.flag2
                    || this.flag3 != other.flag3
                    || this.flag4 != other.flag4) {
                return false;
            }
            if (this.instrumentation == null) {
                if (other.instrumentation != null) {
                    return false;
                }
            } else if (!this.instrumentation.equals(other.instrumentation)) {
                return false;
            }
            if (this.index != other.index) {
                return false;
            }
            if (this.nextSpan == null) {
                if (other.nextSpan != null) {
                    return false;
                }
            } else if (!this.nextSpan.equals(other.nextSpan)) {
                return false;
            }
            return this.length == other.length && this.flag6 == other.flag6;
        }

        @Override
        public int hashCode() {
            int result = this.getClass().getName().hashCode() + 527;
            result = result * 31 + this.source;
            result = result * 31 + (this.text == null ? 0 : this.text.hashCode());
            result = result * 31 + (this.spanConfig == null ? 0 : this.spanConfig.hashCode());
            result = result * 31 + (this.parent == null ? 0 : this.parent.hashCode());
            result = result * 31 + InternalNano.arrayHashCode(this.candidates);
            result = result * 31 + (this.candidate == null ? 0 : this.candidate.hashCode());
            result = result * 31 + (this.flag5 ? 1231 : 1237);
            result = result * 31 + (this.flag1 ? 1231 : 1237);
            result = result * 31 + (this.flag2 ? 1231 : 1237);
            result = result * 31 + (this.flag3 ? 1231 : 1237);
            result = result * 31 + (this.flag4 ? 1231 : 1237);
            result = result * 31 + (this.instrumentation == null ? 0 : this.instrumentation.hashCode());
            result = result * 31 + this.index;
            result = result * 31 + (this.nextSpan == null ? 0 : this.nextSpan.hashCode());
            result = result * 31 + this.length;
            result = result * 31 + (this.flag6 ? 1231 : 1237);
            return result;
        }

        public TextSpan copy() {
            try {
                // parent, candidates, candidate, instrumentation and nextSpan are each copied, and
                // the copies of linked spans recurse in turn. The result shares no nested message
                // with this span, however long its chain.
                TextSpan result = (TextSpan) super.cloneMessage();
                if (this.spanConfig != null) {
                    result.spanConfig = this.spanConfig.copy();
                }
                if (this.parent != null) {
                    result.parent = this.parent.copy();
                }
                if (this.candidates != null && this.candidates.length > 0) {
                    result.candidates = new DecodedCandidate[this.candidates.length];
                    for (int i = 0; i < this.candidates.length; i++) {
                        if (this.candidates[i] != null) {
                            result.candidates[i] = this.candidates[i].copy();
                        }
                    }
                }
                if (this.candidate != null) {
                    result.candidate = this.candidate.copy();
                }
                if (this.instrumentation != null) {
                    result.instrumentation = this.instrumentation.copy();
                }
                if (this.nextSpan != null) {
                    result.nextSpan = this.nextSpan.copy();
                }
                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public TextSpan clear() {
            this.source = 0;
            // text defaults to the empty string rather than null, because the sizing and writing
            // code call equals on it.
            this.text = "";
            this.spanConfig = null;
            this.parent = null;
            this.candidates = DecodedCandidate.emptyArray();
            this.candidate = null;
            this.flag5 = false;
            this.flag1 = false;
            this.flag2 = false;
            this.flag3 = false;
            this.flag4 = false;
            this.instrumentation = null;
            this.index = 0;
            this.nextSpan = null;
            this.length = 0;
            this.flag6 = false;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.source != 0) {
                size += ProtoWriter.computeInt32Size(1, this.source);
            }
            // Empty text is omitted. A five-letter ASCII text costs tag 1 + length 1 + 5 = 7
            // bytes.
            if (!this.text.equals("")) {
                size += ProtoWriter.computeStringSize(2, this.text);
            }
            if (this.spanConfig != null) {
                size += ProtoWriter.computeMessageSize(3, this.spanConfig);
            }
            // computeMessageSize on parent and, below, nextSpan sizes the linked span in full. One
            // span's size therefore includes everything reachable through those links.
            if (this.parent != null) {
                size += ProtoWriter.computeMessageSize(4, this.parent);
            }
            if (this.candidates != null && this.candidates.length > 0) {
                for (int i = 0; i < this.candidates.length; i++) {
                    DecodedCandidate element = this.candidates[i];
                    if (element != null) {
                        size += ProtoWriter.computeMessageSize(5, element);
                    }
                }
            }
            // flag5 is sized under field 6 and flag1 to flag4 under fields 7 to 10. The same
            // mapping appears in writeTo and mergeFrom (tags 48 to 80).
            if (this.flag5) {
                size += ProtoWriter.computeTagSize(6) + 1;
            }
            if (this.flag1) {
                size += ProtoWriter.computeTagSize(7) + 1;
            }
            if (this.flag2) {
                size += ProtoWriter.computeTagSize(8) + 1;
            }
            if (this.flag3) {
                size += ProtoWriter.computeTagSize(9) + 1;
            }
            if (this.flag4) {
                size += ProtoWriter.computeTagSize(10) + 1;
            }
            if (this.instrumentation != null) {
                size += ProtoWriter.computeMessageSize(11, this.instrumentation);
            }
            if (this.index != 0) {
                size += ProtoWriter.computeInt32Size(12, this.index);
            }
            if (this.nextSpan != null) {
                size += ProtoWriter.computeMessageSize(13, this.nextSpan);
            }
            if (this.candidate != null) {
                size += ProtoWriter.computeMessageSize(14, this.candidate);
            }
            if (this.length != 0) {
                size += ProtoWriter.computeInt32Size(15, this.length);
            }
            // Field 16 encodes as tag 128, which is above 127 and so needs a two-byte varint. That
            // makes a true flag6 cost 3 bytes instead of 2.
            if (this.flag6) {
                size += ProtoWriter.computeTagSize(16) + 1;
            }
            return size;
        }

        @Override
        public TextSpan mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 8 accepts 0 to 13, the range the Source constants cover. Any other
                    // number is discarded, and source keeps its previous value.
                    case 8: {
                        int value = input.readInt32();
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
                                this.source = value;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 18:
                        this.text = input.readString();
                        break;
                    case 26:
                        if (this.spanConfig == null) {
                            this.spanConfig = new DecoderConfigProtos.DecoderConfig();
                        }
                        input.readMessage(this.spanConfig);
                        break;
                    // Tag 34 is field 4. An existing parent is merged into, so two field-4 entries
                    // in one stream combine into a single parent span.
                    case 34:
                        if (this.parent == null) {
                            this.parent = new TextSpan();
                        }
                        input.readMessage(this.parent);
                        break;
                    // Tag 42 is field 5, (5 << 3) | 2. The candidate run is appended after
                    // existing candidates, with readTag consuming the repeated tag between
                    // entries.
                    case 42: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
                        int i = this.candidates == null ? 0 : this.candidates.length;
                        DecodedCandidate[] newArray = new DecodedCandidate[arrayLength + i];
                        if (i != 0) {
                            System.arraycopy(this.candidates, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new DecodedCandidate();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new DecodedCandidate();
                        input.readMessage(newArray[i]);
                        this.candidates = newArray;
                        break;
                    }
                    case 48:
                        this.flag5 = input.readBool();
                        break;
                    case 56:
                        this.flag1 = input.readBool();
                        break;
                    case 64:
                        this.flag2 = input.readBool();
                        break;
                    case 72:
                        this.flag3 = input.readBool();
                        break;
                    case 80:
                        this.flag4 = input.readBool();
                        break;
                    // Tag 90 is field 11, instrumentation. Tags 106 and 114, further down, are
                    // fields 13 and 14, nextSpan and candidate; all three merge into an existing
                    // instance when one is present.
                    case 90:
                        if (this.instrumentation == null) {
                            this.instrumentation = new SpanInstrumentation();
                        }
                        input.readMessage(this.instrumentation);
                        break;
                    case 96:
                        this.index = input.readInt32();
                        break;
                    case 106:
                        if (this.nextSpan == null) {
                            this.nextSpan = new TextSpan();
                        }
                        input.readMessage(this.nextSpan);
                        break;
                    case 114:
                        if (this.candidate == null) {
                            this.candidate = new DecodedCandidate();
                        }
                        input.readMessage(this.candidate);
                        break;
                    case 120:
                        this.length = input.readInt32();
                        break;
                    // Tag 128 is field 16, varint type, and arrives as two bytes. readTag yields
                    // the decoded value, so the case label is 128.
                    case 128:
                        this.flag6 = input.readBool();
                        break;
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            if (this.source != 0) {
                output.writeInt32(1, this.source);
            }
            if (!this.text.equals("")) {
                output.writeString(2, this.text);
            }
            if (this.spanConfig != null) {
                output.writeMessage(3, this.spanConfig);
            }
            if (this.parent != null) {
                output.writeMessage(4, this.parent);
            }
            if (this.candidates != null && this.candidates.length > 0) {
                for (int i = 0; i < this.candidates.length; i++) {
                    DecodedCandidate element = this.candidates[i];
                    if (element != null) {
                        output.writeMessage(5, element);
                    }
                }
            }
            if (this.flag5) {
                output.writeBool(6, this.flag5);
            }
            if (this.flag1) {
                output.writeBool(7, this.flag1);
            }
            if (this.flag2) {
                output.writeBool(8, this.flag2);
            }
            if (this.flag3) {
                output.writeBool(9, this.flag3);
            }
            if (this.flag4) {
                output.writeBool(10, this.flag4);
            }
            if (this.instrumentation != null) {
                output.writeMessage(11, this.instrumentation);
            }
            if (this.index != 0) {
                output.writeInt32(12, this.index);
            }
            if (this.nextSpan != null) {
                output.writeMessage(13, this.nextSpan);
            }
            // candidate is field 14 and is written after nextSpan (field 13), even though it is
            // declared earlier, so output stays in ascending field order.
            if (this.candidate != null) {
                output.writeMessage(14, this.candidate);
            }
            if (this.length != 0) {
                output.writeInt32(15, this.length);
            }
            if (this.flag6) {
                output.writeBool(16, this.flag6);
            }
            super.writeTo(output);
        }

        /**
         * Named values for the source field. mergeFrom accepts exactly their range, 0 to 13, and
         * UNKNOWN = 0 is also the default that clear() sets.
         */
        public interface Source {

            int TAP = 1;
            int GESTURE = 2;
            int SUGGESTION = 3;
            int PREDICTION = 4;
            int AUTO_CORRECTION = 5;
            int AUTO_GENERATED = 6;
            int USER_EDIT = 7;
            int REVERT = 8;
            int DOUBLE_SPACE_TO_PERIOD = 9;
            int PUNCTUATION_SUGGESTION = 10;
            int EMOJI_SUGGESTION = 11;
            int COMBINATION_RULE = 12;
            int RECAPITALIZATION = 13;
            int UNKNOWN = 0;
        }
    }

    /**
     * Pairs an InputContext (field 1) with a DecoderConfig (field 2). Each is optional and null
     * until set or parsed.
     */
    final class KeyPressRequest extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(KeyPressRequest.class);
        public InputContext context;
        public DecoderConfigProtos.DecoderConfig config;

        public KeyPressRequest() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof KeyPressRequest)) {
                return false;
            }
            KeyPressRequest other = (KeyPressRequest) o;
            if (this.context == null) {
                if (other.context != null) {
                    return false;
                }
            } else if (!this.context.equals(other.context)) {
                return false;
            }
            // After the context check, the result rests on config alone: two nulls are equal, and
            // otherwise DecoderConfig.equals decides.
            if (this.config == null) {
                return other.config == null;
            }
            return this.config.equals(other.config);
        }

        @Override
        public int hashCode() {
            int result = this.getClass().getName().hashCode() + 527;
            result = result * 31 + (this.context == null ? 0 : this.context.hashCode());
            result = result * 31 + (this.config == null ? 0 : this.config.hashCode());
            return result;
        }

        public KeyPressRequest copy() {
            try {
                KeyPressRequest result = (KeyPressRequest) super.cloneMessage();
                // Both nested messages are copied independently, so changing either one in the
                // copy leaves this request as it was.
                if (this.context != null) {
                    result.context = this.context.copy();
                }
                if (this.config != null) {
                    result.config = this.config.copy();
                }
                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public KeyPressRequest clear() {
            this.context = null;
            this.config = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.context != null) {
                size += ProtoWriter.computeMessageSize(1, this.context);
            }
            // Each present message adds a one-byte tag, a varint length and its body; an
            // all-default DecoderConfig body still costs 2 bytes when non-null.
            if (this.config != null) {
                size += ProtoWriter.computeMessageSize(2, this.config);
            }
            return size;
        }

        @Override
        public KeyPressRequest mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        if (this.context == null) {
                            this.context = new InputContext();
                        }
                        input.readMessage(this.context);
                        break;
                    // Tag 18 is field 2. An existing config is merged into, so two field-2 entries
                    // combine.
                    case 18:
                        if (this.config == null) {
                            this.config = new DecoderConfigProtos.DecoderConfig();
                        }
                        input.readMessage(this.config);
                        break;
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            if (this.context != null) {
                output.writeMessage(1, this.context);
            }
            if (this.config != null) {
                output.writeMessage(2, this.config);
            }
            super.writeTo(output);
        }
    }

    /**
     * Returns an InputContext (field 1) together with repeated suggestion strings (field 2).
     */
    final class KeyPressResponse extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(KeyPressResponse.class);
        public InputContext context;
        public String[] suggestions;

        public KeyPressResponse() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof KeyPressResponse)) {
                return false;
            }
            KeyPressResponse other = (KeyPressResponse) o;
            if (this.context == null) {
                if (other.context != null) {
                    return false;
                }
            } else if (!this.context.equals(other.context)) {
                return false;
            }
            return InternalNano.arrayEquals(this.suggestions, other.suggestions);
        }

        @Override
        public int hashCode() {
            int result = this.getClass().getName().hashCode() + 527;
            result = result * 31 + (this.context == null ? 0 : this.context.hashCode());
            result = result * 31 + InternalNano.arrayHashCode(this.suggestions);
            return result;
        }

        public KeyPressResponse copy() {
            try {
                KeyPressResponse result = (KeyPressResponse) super.cloneMessage();
                if (this.context != null) {
                    result.context = this.context.copy();
                }
                // The suggestion array is cloned; its strings are shared, which is enough because
                // they are immutable.
                if (this.suggestions != null && this.suggestions.length > 0) {
                    result.suggestions = (String[]) this.suggestions.clone();
                }
                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public KeyPressResponse clear() {
            this.context = null;
            this.suggestions = WireFormatNano.EMPTY_STRING_ARRAY;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.context != null) {
                size += ProtoWriter.computeMessageSize(1, this.context);
            }
            // Each non-null suggestion costs one tag byte plus its length-prefixed body, so {"ok",
            // "no"} costs 2 * (1 + 1 + 2) = 8 bytes.
            if (this.suggestions != null && this.suggestions.length > 0) {
                int dataSize = 0;
                int dataCount = 0;
                for (int i = 0; i < this.suggestions.length; i++) {
                    String element = this.suggestions[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += ProtoWriter.computeStringSizeNoTag(element);
                    }
                }
                size = size + dataSize + dataCount * 1;
            }
            return size;
        }

        @Override
        public KeyPressResponse mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        if (this.context == null) {
                            this.context = new InputContext();
                        }
                        input.readMessage(this.context);
                        break;
                    // Tag 18 is field 2. Suggestions from this run are appended after those
                    // already present, keeping arrival order.
                    case 18: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        int i = this.suggestions == null ? 0 : this.suggestions.length;
                        String[] newArray = new String[arrayLength + i];
                        if (i != 0) {
                            System.arraycopy(this.suggestions, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readString();
                            input.readTag();
                        }
                        newArray[i] = input.readString();
                        this.suggestions = newArray;
                        break;
                    }
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            if (this.context != null) {
                output.writeMessage(1, this.context);
            }
            // Null suggestions are skipped, matching the dataCount logic in computeSerializedSize,
            // so the two counts agree.
            if (this.suggestions != null && this.suggestions.length > 0) {
                for (int i = 0; i < this.suggestions.length; i++) {
                    String element = this.suggestions[i];
                    if (element != null) {
                        output.writeString(2, element);
                    }
                }
            }
            super.writeTo(output);
        }
    }

    /**
     * Carries a single optional InputContext in field 1, with the same wire layout as the abort
     * and prune messages.
     */
    final class RecapitalizeSelectionRequest extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(RecapitalizeSelectionRequest.class);
        public InputContext context;

        public RecapitalizeSelectionRequest() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof RecapitalizeSelectionRequest)) {
                return false;
            }
            RecapitalizeSelectionRequest other = (RecapitalizeSelectionRequest) o;
            if (this.context == null) {
                return other.context == null;
            }
            return this.context.equals(other.context);
        }

        @Override
        public int hashCode() {
            int result = this.getClass().getName().hashCode() + 527;
            result = result * 31 + (this.context == null ? 0 : this.context.hashCode());
            return result;
        }

        public RecapitalizeSelectionRequest copy() {
            try {
                // Only context needs copying, and it is copied only when non-null, so a null
                // context stays null in the result.
                RecapitalizeSelectionRequest result = (RecapitalizeSelectionRequest) super.cloneMessage();
                if (this.context != null) {
                    result.context = this.context.copy();
                }
                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public RecapitalizeSelectionRequest clear() {
            this.context = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.context != null) {
                size += ProtoWriter.computeMessageSize(1, this.context);
            }
            return size;
        }

        @Override
        public RecapitalizeSelectionRequest mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 10 is field 1. Parsing into a reused request merges into its existing
                    // context, so call clear() first for a fresh parse.
                    case 10:
                        if (this.context == null) {
                            this.context = new InputContext();
                        }
                        input.readMessage(this.context);
                        break;
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            if (this.context != null) {
                output.writeMessage(1, this.context);
            }
            super.writeTo(output);
        }
    }

    /**
     * Response for a recapitalization call, holding an optional InputContext under field 1.
     */
    final class RecapitalizeSelectionResponse extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(RecapitalizeSelectionResponse.class);
        public InputContext context;

        public RecapitalizeSelectionResponse() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof RecapitalizeSelectionResponse)) {
                return false;
            }
            RecapitalizeSelectionResponse other = (RecapitalizeSelectionResponse) o;
            // Equality rests entirely on the context: null matches null, and otherwise
            // InputContext.equals compares all fields and spans.
            if (this.context == null) {
                return other.context == null;
            }
            return this.context.equals(other.context);
        }

        @Override
        public int hashCode() {
            int result = this.getClass().getName().hashCode() + 527;
            result = result * 31 + (this.context == null ? 0 : this.context.hashCode());
            return result;
        }

        public RecapitalizeSelectionResponse copy() {
            try {
                RecapitalizeSelectionResponse result = (RecapitalizeSelectionResponse) super.cloneMessage();
                if (this.context != null) {
                    result.context = this.context.copy();
                }
                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public RecapitalizeSelectionResponse clear() {
            this.context = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // A response with no context adds nothing beyond the superclass size.
            if (this.context != null) {
                size += ProtoWriter.computeMessageSize(1, this.context);
            }
            return size;
        }

        @Override
        public RecapitalizeSelectionResponse mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        if (this.context == null) {
                            this.context = new InputContext();
                        }
                        input.readMessage(this.context);
                        break;
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            if (this.context != null) {
                output.writeMessage(1, this.context);
            }
            super.writeTo(output);
        }
    }

    /**
     * Request carrying an optional InputContext in field 1, with the same wire layout as the other
     * single-context messages.
     */
    final class ScrubDeleteRequest extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(ScrubDeleteRequest.class);
        public InputContext context;

        public ScrubDeleteRequest() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof ScrubDeleteRequest)) {
                return false;
            }
            ScrubDeleteRequest other = (ScrubDeleteRequest) o;
            // Equality rests on the context alone, and the instanceof check keeps a
            // ScrubDeleteResponse with an equal context from comparing equal.
            if (this.context == null) {
                return other.context == null;
            }
            return this.context.equals(other.context);
        }

        @Override
        public int hashCode() {
            int result = this.getClass().getName().hashCode() + 527;
            result = result * 31 + (this.context == null ? 0 : this.context.hashCode());
            return result;
        }

        public ScrubDeleteRequest copy() {
            try {
                ScrubDeleteRequest result = (ScrubDeleteRequest) super.cloneMessage();
                if (this.context != null) {
                    result.context = this.context.copy();
                }
                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public ScrubDeleteRequest clear() {
            this.context = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.context != null) {
                size += ProtoWriter.computeMessageSize(1, this.context);
            }
            return size;
        }

        @Override
        public ScrubDeleteRequest mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        if (this.context == null) {
                            // Tag 10 is field 1. The context is created on first sight and merged
                            // on later ones.
                            this.context = new InputContext();
                        }
                        input.readMessage(this.context);
                        break;
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            if (this.context != null) {
                output.writeMessage(1, this.context);
            }
            super.writeTo(output);
        }
    }

    /**
     * Response holding an optional InputContext in field 1.
     */
    final class ScrubDeleteResponse extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(ScrubDeleteResponse.class);
        public InputContext context;

        public ScrubDeleteResponse() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof ScrubDeleteResponse)) {
                return false;
            }
            ScrubDeleteResponse other = (ScrubDeleteResponse) o;
            if (this.context == null) {
                return other.context == null;
            }
            return this.context.equals(other.context);
        }

        @Override
        public int hashCode() {
            int result = this.getClass().getName().hashCode() + 527;
            result = result * 31 + (this.context == null ? 0 : this.context.hashCode());
            return result;
        }

        public ScrubDeleteResponse copy() {
            try {
                // The context copy keeps the result independent of this response. No other field
                // needs a copy.
                ScrubDeleteResponse result = (ScrubDeleteResponse) super.cloneMessage();
                if (this.context != null) {
                    result.context = this.context.copy();
                }
                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public ScrubDeleteResponse clear() {
            this.context = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.context != null) {
                size += ProtoWriter.computeMessageSize(1, this.context);
            }
            return size;
        }

        @Override
        public ScrubDeleteResponse mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        if (this.context == null) {
                            this.context = new InputContext();
                        }
                        input.readMessage(this.context);
                        break;
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            if (this.context != null) {
                output.writeMessage(1, this.context);
            }
            super.writeTo(output);
        }
    }

    /**
     * Describes a suggestion press: suggestionType (field 1, 0 to 2 on read), pressSource (field
     * 2, 0 to 3 on read), the InputContext (field 3), the suggestion text (field 4) and a private
     * selectionStart (field 5).
     */
    final class SuggestionPressRequest extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(SuggestionPressRequest.class);
        public int suggestionType;
        public int pressSource;
        public InputContext context;
        public String suggestion;
        private int selectionStart;

        public SuggestionPressRequest() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof SuggestionPressRequest)) {
                return false;
            }
            SuggestionPressRequest other = (SuggestionPressRequest) o;
            // The two int fields are compared first as a cheap early exit, then context and
            // suggestion with null matching only null, and selectionStart last.
            if (this.suggestionType != other.suggestionType || this.pressSource != other.pressSource) {
                return false;
            }
            if (this.context == null) {
                if (other.context != null) {
                    return false;
                }
            } else if (!this.context.equals(other.context)) {
                return false;
            }
            if (this.suggestion == null) {
                if (other.suggestion != null) {
                    return false;
                }
            } else if (!this.suggestion.equals(other.suggestion)) {
                return false;
            }
            return this.selectionStart == other.selectionStart;
        }

        @Override
        public int hashCode() {
            int result = this.getClass().getName().hashCode() + 527;
            result = result * 31 + this.suggestionType;
            result = result * 31 + this.pressSource;
            result = result * 31 + (this.context == null ? 0 : this.context.hashCode());
            result = result * 31 + (this.suggestion == null ? 0 : this.suggestion.hashCode());
            result = result * 31 + this.selectionStart;
            return result;
        }

        public SuggestionPressRequest copy() {
            try {
                // Only context needs copying. suggestion is an immutable string and the rest are
                // primitives.
                SuggestionPressRequest result = (SuggestionPressRequest) super.cloneMessage();
                if (this.context != null) {
                    result.context = this.context.copy();
                }
                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public SuggestionPressRequest clear() {
            this.suggestionType = 0;
            this.pressSource = 0;
            this.context = null;
            // suggestion defaults to the empty string, because the sizing and writing code call
            // equals on it; null would not be accepted there.
            this.suggestion = "";
            this.selectionStart = 0;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.suggestionType != 0) {
                size += ProtoWriter.computeInt32Size(1, this.suggestionType);
            }
            if (this.pressSource != 0) {
                size += ProtoWriter.computeInt32Size(2, this.pressSource);
            }
            if (this.context != null) {
                size += ProtoWriter.computeMessageSize(3, this.context);
            }
            if (!this.suggestion.equals("")) {
                size += ProtoWriter.computeStringSize(4, this.suggestion);
            }
            if (this.selectionStart != 0) {
                size += ProtoWriter.computeInt32Size(5, this.selectionStart);
            }
            return size;
        }

        @Override
        public SuggestionPressRequest mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // suggestionType accepts only 0, 1 and 2, and pressSource below accepts 0 to
                    // 3. Any other value is discarded and the field keeps its previous value.
                    case 8: {
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                                this.suggestionType = value;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 16: {
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                this.pressSource = value;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    // Tag 26 is field 3, the context, merged into an existing instance if one is
                    // present.
                    case 26:
                        if (this.context == null) {
                            this.context = new InputContext();
                        }
                        input.readMessage(this.context);
                        break;
                    case 34:
                        this.suggestion = input.readString();
                        break;
                    case 40:
                        this.selectionStart = input.readInt32();
                        break;
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            if (this.suggestionType != 0) {
                output.writeInt32(1, this.suggestionType);
            }
            if (this.pressSource != 0) {
                output.writeInt32(2, this.pressSource);
            }
            if (this.context != null) {
                output.writeMessage(3, this.context);
            }
            if (!this.suggestion.equals("")) {
                output.writeString(4, this.suggestion);
            }
            // selectionStart is written only when non-zero, so 0 and absent look the same on the
            // wire.
            if (this.selectionStart != 0) {
                output.writeInt32(5, this.selectionStart);
            }
            super.writeTo(output);
        }
    }

    /**
     * Response to a suggestion press, holding an optional InputContext under field 1.
     */
    final class SuggestionPressResponse extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(SuggestionPressResponse.class);
        public InputContext context;

        public SuggestionPressResponse() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof SuggestionPressResponse)) {
                return false;
            }
            SuggestionPressResponse other = (SuggestionPressResponse) o;
            if (this.context == null) {
                return other.context == null;
            }
            return this.context.equals(other.context);
        }

        @Override
        public int hashCode() {
            int result = this.getClass().getName().hashCode() + 527;
            result = result * 31 + (this.context == null ? 0 : this.context.hashCode());
            return result;
        }

        public SuggestionPressResponse copy() {
            try {
                // The context is copied when present, so the result can be edited without touching
                // this response.
                SuggestionPressResponse result = (SuggestionPressResponse) super.cloneMessage();
                if (this.context != null) {
                    result.context = this.context.copy();
                }
                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public SuggestionPressResponse clear() {
            this.context = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.context != null) {
                size += ProtoWriter.computeMessageSize(1, this.context);
            }
            return size;
        }

        @Override
        public SuggestionPressResponse mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        if (this.context == null) {
                            this.context = new InputContext();
                        }
                        input.readMessage(this.context);
                        break;
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            if (this.context != null) {
                output.writeMessage(1, this.context);
            }
            super.writeTo(output);
        }
    }

    /**
     * Request addressed by decoderId (field 1), carrying an InputContext (field 2), a
     * DecoderConfig (field 3), a private requestType (field 4) and two private booleans (fields 5
     * and 6).
     */
    final class KeyboardDecoderRequest extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(KeyboardDecoderRequest.class);
        public int decoderId;
        public InputContext context;
        public DecoderConfigProtos.DecoderConfig decoderConfig;
        private int requestType;
        private boolean flag1;
        private boolean flag2;

        public KeyboardDecoderRequest() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof KeyboardDecoderRequest)) {
                return false;
            }
            KeyboardDecoderRequest other = (KeyboardDecoderRequest) o;
            // decoderId is compared first, then the two nested messages with null matching only
            // null, then requestType and the flags.
            if (this.decoderId != other.decoderId) {
                return false;
            }
            if (this.context == null) {
                if (other.context != null) {
                    return false;
                }
            } else if (!this.context.equals(other.context)) {
                return false;
            }
            if (this.decoderConfig == null) {
                if (other.decoderConfig != null) {
                    return false;
                }
            } else if (!this.decoderConfig.equals(other.decoderConfig)) {
                return false;
            }
            return this.requestType == other.requestType
                    && this.flag1 == other.flag1
                    && this.flag2 == other.flag2;
        }

        @Override
        public int hashCode() {
            int result = this.getClass().getName().hashCode() + 527;
            result = result * 31 + this.decoderId;
            result = result * 31 + (this.context == null ? 0 : this.context.hashCode());
            result = result * 31 + (this.decoderConfig == null ? 0 : this.decoderConfig.hashCode());
            result = result * 31 + this.requestType;
            result = result * 31 + (this.flag1 ? 1231 : 1237);
            result = result * 31 + (this.flag2 ? 1231 : 1237);
            return result;
        }

        public KeyboardDecoderRequest copy() {
            try {
                // The context and decoderConfig are copied independently. The remaining fields are
                // primitives carried by the clone.
                KeyboardDecoderRequest result = (KeyboardDecoderRequest) super.cloneMessage();
                if (this.context != null) {
                    result.context = this.context.copy();
                }
                if (this.decoderConfig != null) {
                    result.decoderConfig = this.decoderConfig.copy();
                }
                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public KeyboardDecoderRequest clear() {
            this.decoderId = 0;
            this.context = null;
            this.decoderConfig = null;
            this.requestType = 0;
            this.flag1 = false;
            this.flag2 = false;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.decoderId != 0) {
                size += ProtoWriter.computeInt32Size(1, this.decoderId);
            }
            if (this.context != null) {
                size += ProtoWriter.computeMessageSize(2, this.context);
            }
            if (this.decoderConfig != null) {
                size += ProtoWriter.computeMessageSize(3, this.decoderConfig);
            }
            if (this.requestType != 0) {
                size += ProtoWriter.computeInt32Size(4, this.requestType);
            }
            if (this.flag1) {
                size += ProtoWriter.computeTagSize(5) + 1;
            }
            if (this.flag2) {
                size += ProtoWriter.computeTagSize(6) + 1;
            }
            return size;
        }

        @Override
        public KeyboardDecoderRequest mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 8 reads decoderId as a plain int32 with no range check, unlike the mode
                    // fields of other messages. requestType at tag 32 is likewise unchecked.
                    case 8:
                        this.decoderId = input.readInt32();
                        break;
                    case 18:
                        if (this.context == null) {
                            this.context = new InputContext();
                        }
                        input.readMessage(this.context);
                        break;
                    case 26:
                        if (this.decoderConfig == null) {
                            this.decoderConfig = new DecoderConfigProtos.DecoderConfig();
                        }
                        input.readMessage(this.decoderConfig);
                        break;
                    case 32:
                        this.requestType = input.readInt32();
                        break;
                    case 40:
                        this.flag1 = input.readBool();
                        break;
                    case 48:
                        this.flag2 = input.readBool();
                        break;
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            // Fields go out in field order, 1 to 6, each only when non-default, matching
            // computeSerializedSize.
            if (this.decoderId != 0) {
                output.writeInt32(1, this.decoderId);
            }
            if (this.context != null) {
                output.writeMessage(2, this.context);
            }
            if (this.decoderConfig != null) {
                output.writeMessage(3, this.decoderConfig);
            }
            if (this.requestType != 0) {
                output.writeInt32(4, this.requestType);
            }
            if (this.flag1) {
                output.writeBool(5, this.flag1);
            }
            if (this.flag2) {
                output.writeBool(6, this.flag2);
            }
            super.writeTo(output);
        }
    }

    /**
     * Carries text (field 1), language (2), selection (3), two booleans (4 and 5) and an
     * InputContext (6). Declaration order differs from field order, which runs text, language,
     * selection.
     */
    final class ParseInputContextRequest extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(ParseInputContextRequest.class);
        public String language;
        public boolean flag1;
        public String text;
        public boolean flag2;
        public InputContext context;
        public String selection;

        public ParseInputContextRequest() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof ParseInputContextRequest)) {
                return false;
            }
            ParseInputContextRequest other = (ParseInputContextRequest) o;
            // The three strings are compared first, then the flags, then the context. A null
            // context matches only null.
            if (this.text == null) {
                if (other.text != null) {
                    return false;
                }
            } else if (!this.text.equals(other.text)) {
                return false;
            }
            if (this.language == null) {
                if (other.language != null) {
                    return false;
                }
            } else if (!this.language.equals(other.language)) {
                return false;
            }
            if (this.selection == null) {
                if (other.selection != null) {
                    return false;
                }
            } else if (!this.selection.equals(other.selection)) {
                return false;
            }
            if (this.flag1 != other.flag1 || this.flag2 != other.flag2) {
                return false;
            }
            if (this.context == null) {
                return other.context == null;
            }
            return this.context.equals(other.context);
        }

        @Override
        public int hashCode() {
            int result = this.getClass().getName().hashCode() + 527;
            result = result * 31 + (this.text == null ? 0 : this.text.hashCode());
            result = result * 31 + (this.language == null ? 0 : this.language.hashCode());
            result = result * 31 + (this.selection == null ? 0 : this.selection.hashCode());
            result = result * 31 + (this.flag1 ? 1231 : 1237);
            result = result * 31 + (this.flag2 ? 1231 : 1237);
            result = result * 31 + (this.context == null ? 0 : this.context.hashCode());
            return result;
        }

        public ParseInputContextRequest copy() {
            try {
                ParseInputContextRequest result = (ParseInputContextRequest) super.cloneMessage();
                if (this.context != null) {
                    result.context = this.context.copy();
                }
                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public ParseInputContextRequest clear() {
            // All three strings default to empty, not null, because the sizing and writing code
            // call equals on each of them.
            this.text = "";
            this.language = "";
            this.selection = "";
            this.flag1 = false;
            this.flag2 = false;
            this.context = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Each non-empty string costs one tag byte, a varint length and its bytes. A language
            // of "en" with empty text and selection adds 4 bytes.
            if (!this.text.equals("")) {
                size += ProtoWriter.computeStringSize(1, this.text);
            }
            if (!this.language.equals("")) {
                size += ProtoWriter.computeStringSize(2, this.language);
            }
            if (!this.selection.equals("")) {
                size += ProtoWriter.computeStringSize(3, this.selection);
            }
            if (this.flag1) {
                size += ProtoWriter.computeTagSize(4) + 1;
            }
            if (this.flag2) {
                size += ProtoWriter.computeTagSize(5) + 1;
            }
            if (this.context != null) {
                size += ProtoWriter.computeMessageSize(6, this.context);
            }
            return size;
        }

        @Override
        public ParseInputContextRequest mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        this.text = input.readString();
                        break;
                    case 18:
                        this.language = input.readString();
                        break;
                    case 26:
                        this.selection = input.readString();
                        break;
                    case 32:
                        this.flag1 = input.readBool();
                        break;
                    case 40:
                        this.flag2 = input.readBool();
                        break;
                    // Tag 50 is field 6, (6 << 3) | 2, the embedded context, merged into any
                    // existing instance.
                    case 50:
                        if (this.context == null) {
                            this.context = new InputContext();
                        }
                        input.readMessage(this.context);
                        break;
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            if (!this.text.equals("")) {
                output.writeString(1, this.text);
            }
            if (!this.language.equals("")) {
                output.writeString(2, this.language);
            }
            if (!this.selection.equals("")) {
                output.writeString(3, this.selection);
            }
            if (this.flag1) {
                output.writeBool(4, this.flag1);
            }
            if (this.flag2) {
                output.writeBool(5, this.flag2);
            }
            if (this.context != null) {
                output.writeMessage(6, this.context);
            }
            super.writeTo(output);
        }
    }

    /**
     * Shared state message embedded in many requests: inputType (field 1, 0 to 2 on read), the
     * TextSpan list (2), seven int32 offsets for cursor, selection, composing region and word
     * bounds (3 to 9), flag1 (10), a private capitalization (11) and a private flag2 (12).
     */
    final class InputContext extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(InputContext.class);
        public int inputType;
        public TextSpan[] spans;
        public int cursorPosition;
        public int selectionStart;
        public int selectionEnd;
        public int composingStart;
        public int composingEnd;
        public int wordStart;
        public int wordEnd;
        public boolean flag1;
        private int capitalization;
        private boolean flag2;

        public InputContext() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof InputContext)) {
                return false;
            }
            InputContext other = (InputContext) o;
            // Every field takes part, with spans compared through InternalNano.arrayEquals. Two
            // contexts equal in every offset but differing in one span's candidate are therefore
            // unequal.
            return this.inputType == other.inputType
                    && InternalNano.arrayEquals(this.spans, other.spans)
                    && this.cursorPosition == other.cursorPosition
                    && this.selectionStart == other.selectionStart
                    && this.selectionEnd == other.selectionEnd
                    && this.composingStart == other.composingStart
                    && this.composingEnd == other.composingEnd
                    && this.wordStart == other.wordStart
                    && this.wordEnd == other.wordEnd
                    && this.flag1 == other.flag1
                    && this.capitalization == other.capitalization
                    && this.flag2 == other.flag2;
        }

        @Override
        public int hashCode() {
            int result = this.getClass().getName().hashCode() + 527;
            result = result * 31 + this.inputType;
            result = result * 31 + InternalNano.arrayHashCode(this.spans);
            result = result * 31 + this.cursorPosition;
            result = result * 31 + this.selectionStart;
            result = result * 31 + this.selectionEnd;
            result = result * 31 + this.composingStart;
            result = result * 31 + this.composingEnd;
            result = result * 31 + this.wordStart;
            result = result * 31 + this.wordEnd;
            result = result * 31 + (this.flag1 ? 1231 : 1237);
            result = result * 31 + this.capitalization;
            result = result * 31 + (this.flag2 ? 1231 : 1237);
            return result;
        }

        public InputContext copy() {
            try {
                InputContext result = (InputContext) super.cloneMessage();
                // Each non-null span is copied, and TextSpan.copy recurses into candidates and
                // linked spans, so the result shares no span object with this context.
                if (this.spans != null && this.spans.length > 0) {
                    result.spans = new TextSpan[this.spans.length];
                    for (int i = 0; i < this.spans.length; i++) {
                        if (this.spans[i] != null) {
                            result.spans[i] = this.spans[i].copy();
                        }
                    }
                }
                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public InputContext clear() {
            this.inputType = 0;
            // spans starts as the shared empty TextSpan array, so code that reads spans.length
            // after clear() does not need a null check.
            this.spans = TextSpan.emptyArray();
            this.cursorPosition = 0;
            this.selectionStart = 0;
            this.selectionEnd = 0;
            this.composingStart = 0;
            this.composingEnd = 0;
            this.wordStart = 0;
            this.wordEnd = 0;
            this.flag1 = false;
            this.capitalization = 0;
            this.flag2 = false;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.inputType != 0) {
                size += ProtoWriter.computeInt32Size(1, this.inputType);
            }
            // Each non-null span adds tag, length and body, and a span's body includes its linked
            // parent and nextSpan spans.
            if (this.spans != null && this.spans.length > 0) {
                for (int i = 0; i < this.spans.length; i++) {
                    TextSpan element = this.spans[i];
                    if (element != null) {
                        size += ProtoWriter.computeMessageSize(2, element);
                    }
                }
            }
            if (this.cursorPosition != 0) {
                size += ProtoWriter.computeInt32Size(3, this.cursorPosition);
            }
            if (this.selectionStart != 0) {
                size += ProtoWriter.computeInt32Size(4, this.selectionStart);
            }
            if (this.selectionEnd != 0) {
                size += ProtoWriter.computeInt32Size(5, this.selectionEnd);
            }
            if (this.composingStart != 0) {
                size += ProtoWriter.computeInt32Size(6, this.composingStart);
            }
            if (this.composingEnd != 0) {
                size += ProtoWriter.computeInt32Size(7, this.composingEnd);
            }
            if (this.wordStart != 0) {
                size += ProtoWriter.computeInt32Size(8, this.wordStart);
            }
            if (this.wordEnd != 0) {
                size += ProtoWriter.computeInt32Size(9, this.wordEnd);
            }
            if (this.flag1) {
                size += ProtoWriter.computeTagSize(10) + 1;
            }
            if (this.capitalization != 0) {
                size += ProtoWriter.computeInt32Size(11, this.capitalization);
            }
            if (this.flag2) {
                size += ProtoWriter.computeTagSize(12) + 1;
            }
            return size;
        }

        @Override
        public InputContext mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 8 accepts inputType 0, 1 or 2. Other values are discarded, and inputType
                    // keeps its previous value.
                    case 8: {
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                                this.inputType = value;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    // Tag 18 is field 2. Parsed spans are appended after existing ones, so a
                    // context merged twice from the same bytes ends up with every span listed
                    // twice.
                    case 18: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        int i = this.spans == null ? 0 : this.spans.length;
                        TextSpan[] newArray = new TextSpan[arrayLength + i];
                        if (i != 0) {
                            System.arraycopy(this.spans, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new TextSpan();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new TextSpan();
                        input.readMessage(newArray[i]);
                        this.spans = newArray;
                        break;
                    }
                    // The offset fields, tags 24 to 72, are plain int32 reads that overwrite
                    // earlier values. A negative offset is carried as a 10-byte varint.
                    case 24:
                        this.cursorPosition = input.readInt32();
                        break;
                    case 32:
                        this.selectionStart = input.readInt32();
                        break;
                    case 40:
                        this.selectionEnd = input.readInt32();
                        break;
                    case 48:
                        this.composingStart = input.readInt32();
                        break;
                    case 56:
                        this.composingEnd = input.readInt32();
                        break;
                    case 64:
                        this.wordStart = input.readInt32();
                        break;
                    case 72:
                        this.wordEnd = input.readInt32();
                        break;
                    case 80:
                        this.flag1 = input.readBool();
                        break;
                    // capitalization is read as any int32 with no range check, and only mergeFrom
                    // and clear() assign it in this class.
                    case 88:
                        this.capitalization = input.readInt32();
                        break;
                    case 96:
                        this.flag2 = input.readBool();
                        break;
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            if (this.inputType != 0) {
                output.writeInt32(1, this.inputType);
            }
            if (this.spans != null && this.spans.length > 0) {
                for (int i = 0; i < this.spans.length; i++) {
                    TextSpan element = this.spans[i];
                    if (element != null) {
                        output.writeMessage(2, element);
                    }
                }
            }
            if (this.cursorPosition != 0) {
                output.writeInt32(3, this.cursorPosition);
            }
            if (this.selectionStart != 0) {
                output.writeInt32(4, this.selectionStart);
            }
            if (this.selectionEnd != 0) {
                output.writeInt32(5, this.selectionEnd);
            }
            if (this.composingStart != 0) {
                output.writeInt32(6, this.composingStart);
            }
            if (this.composingEnd != 0) {
                output.writeInt32(7, this.composingEnd);
            }
            if (this.wordStart != 0) {
                output.writeInt32(8, this.wordStart);
            }
            if (this.wordEnd != 0) {
                output.writeInt32(9, this.wordEnd);
            }
            if (this.flag1) {
                output.writeBool(10, this.flag1);
            }
            if (this.capitalization != 0) {
                output.writeInt32(11, this.capitalization);
            }
            if (this.flag2) {
                output.writeBool(12, this.flag2);
            }
            super.writeTo(output);
        }
    }

    /**
     * Holds checkMode (field 1) and text (field 2), with no nested messages.
     */
    final class CheckSpellingRequest extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(CheckSpellingRequest.class);
        public int checkMode;
        public String text;

        public CheckSpellingRequest() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof CheckSpellingRequest)) {
                return false;
            }
            CheckSpellingRequest other = (CheckSpellingRequest) o;
            if (this.checkMode != other.checkMode) {
                return false;
            }
            if (this.text == null) {
                return other.text == null;
            }
            return this.text.equals(other.text);
        }

        @Override
        public int hashCode() {
            int result = this.getClass().getName().hashCode() + 527;
            result = result * 31 + this.checkMode;
            result = result * 31 + (this.text == null ? 0 : this.text.hashCode());
            return result;
        }

        public CheckSpellingRequest copy() {
            try {
                // Both fields are a primitive and an immutable string, so the clone is returned
                // with no deep copy step.
                return (CheckSpellingRequest) super.cloneMessage();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public CheckSpellingRequest clear() {
            this.checkMode = 0;
            this.text = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Worked size: checkMode = 1 with text "cat" costs (1 + 1) + (1 + 1 + 3) = 7 bytes.
            if (this.checkMode != 0) {
                size += ProtoWriter.computeInt32Size(1, this.checkMode);
            }
            if (!this.text.equals("")) {
                size += ProtoWriter.computeStringSize(2, this.text);
            }
            return size;
        }

        @Override
        public CheckSpellingRequest mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 8 reads checkMode as any int32, with no range filter.
                    case 8:
                        this.checkMode = input.readInt32();
                        break;
                    case 18:
                        this.text = input.readString();
                        break;
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            if (this.checkMode != 0) {
                output.writeInt32(1, this.checkMode);
            }
            if (!this.text.equals("")) {
                output.writeString(2, this.text);
            }
            super.writeTo(output);
        }
    }

    /**
     * Holds the correct flag (field 1) plus repeated suggestion strings (field 2).
     */
    final class CheckSpellingResponse extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(CheckSpellingResponse.class);
        public boolean correct;
        public String[] suggestions;

        public CheckSpellingResponse() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof CheckSpellingResponse)) {
                return false;
            }
            CheckSpellingResponse other = (CheckSpellingResponse) o;
            // correct is compared before the suggestions, and the same order is used in hashCode.
            return this.correct == other.correct
                    && InternalNano.arrayEquals(this.suggestions, other.suggestions);
        }

        @Override
        public int hashCode() {
            int result = this.getClass().getName().hashCode() + 527;
            result = result * 31 + (this.correct ? 1231 : 1237);
            result = result * 31 + InternalNano.arrayHashCode(this.suggestions);
            return result;
        }

        public CheckSpellingResponse copy() {
            try {
                CheckSpellingResponse result = (CheckSpellingResponse) super.cloneMessage();
                // The suggestions array is cloned, so adding or replacing entries in the copy
                // leaves this response's array unchanged.
                if (this.suggestions != null && this.suggestions.length > 0) {
                    result.suggestions = (String[]) this.suggestions.clone();
                }
                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public CheckSpellingResponse clear() {
            this.correct = false;
            this.suggestions = WireFormatNano.EMPTY_STRING_ARRAY;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.correct) {
                size += ProtoWriter.computeTagSize(1) + 1;
            }
            // correct = true costs 2 bytes, and each non-null suggestion costs one tag byte plus
            // its length-prefixed body.
            if (this.suggestions != null && this.suggestions.length > 0) {
                int dataSize = 0;
                int dataCount = 0;
                for (int i = 0; i < this.suggestions.length; i++) {
                    String element = this.suggestions[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += ProtoWriter.computeStringSizeNoTag(element);
                    }
                }
                size = size + dataSize + dataCount * 1;
            }
            return size;
        }

        @Override
        public CheckSpellingResponse mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.correct = input.readBool();
                        break;
                    // Tag 18 is field 2. The suggestion run is appended after any existing
                    // entries.
                    case 18: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        int i = this.suggestions == null ? 0 : this.suggestions.length;
                        String[] newArray = new String[arrayLength + i];
                        if (i != 0) {
                            System.arraycopy(this.suggestions, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readString();
                            input.readTag();
                        }
                        newArray[i] = input.readString();
                        this.suggestions = newArray;
                        break;
                    }
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            if (this.correct) {
                output.writeBool(1, this.correct);
            }
            if (this.suggestions != null && this.suggestions.length > 0) {
                for (int i = 0; i < this.suggestions.length; i++) {
                    String element = this.suggestions[i];
                    if (element != null) {
                        output.writeString(2, element);
                    }
                }
            }
            super.writeTo(output);
        }
    }

    /**
     * Request listing the search terms, repeated strings under field 1.
     */
    final class GetLanguageModelsContainingTermsRequest extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(GetLanguageModelsContainingTermsRequest.class);
        public String[] terms;

        public GetLanguageModelsContainingTermsRequest() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof GetLanguageModelsContainingTermsRequest)) {
                return false;
            }
            GetLanguageModelsContainingTermsRequest other = (GetLanguageModelsContainingTermsRequest) o;
            return InternalNano.arrayEquals(this.terms, other.terms);
        }

        @Override
        public int hashCode() {
            return (this.getClass().getName().hashCode() + 527) * 31 + InternalNano.arrayHashCode(this.terms);
        }

        public GetLanguageModelsContainingTermsRequest copy() {
            try {
                GetLanguageModelsContainingTermsRequest result = (GetLanguageModelsContainingTermsRequest) super.cloneMessage();
                // The terms array is cloned, so the copy can be edited independently while sharing
                // the immutable strings.
                if (this.terms != null && this.terms.length > 0) {
                    result.terms = (String[]) this.terms.clone();
                }
                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public GetLanguageModelsContainingTermsRequest clear() {
            this.terms = WireFormatNano.EMPTY_STRING_ARRAY;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Each non-null term adds one tag byte plus its length-prefixed body. Null terms are
            // skipped here and in writeTo alike.
            if (this.terms != null && this.terms.length > 0) {
                int dataSize = 0;
                int dataCount = 0;
                for (int i = 0; i < this.terms.length; i++) {
                    String element = this.terms[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += ProtoWriter.computeStringSizeNoTag(element);
                    }
                }
                size = size + dataSize + dataCount * 1;
            }
            return size;
        }

        @Override
        public GetLanguageModelsContainingTermsRequest mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        // Tag 10 is field 1. Terms from this run are appended in arrival order
                        // after those already present.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int i = this.terms == null ? 0 : this.terms.length;
                        String[] newArray = new String[arrayLength + i];
                        if (i != 0) {
                            System.arraycopy(this.terms, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readString();
                            input.readTag();
                        }
                        newArray[i] = input.readString();
                        this.terms = newArray;
                        break;
                    }
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            if (this.terms != null && this.terms.length > 0) {
                for (int i = 0; i < this.terms.length; i++) {
                    String element = this.terms[i];
                    if (element != null) {
                        output.writeString(1, element);
                    }
                }
            }
            super.writeTo(output);
        }
    }

    /**
     * Response holding repeated LanguageModelsContainingSearchTerm entries under field 1.
     */
    final class GetLanguageModelsContainingTermsResponse extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(GetLanguageModelsContainingTermsResponse.class);
        public LanguageModelsContainingSearchTerm[] models;

        public GetLanguageModelsContainingTermsResponse() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof GetLanguageModelsContainingTermsResponse)) {
                return false;
            }
            GetLanguageModelsContainingTermsResponse other = (GetLanguageModelsContainingTermsResponse) o;
            return InternalNano.arrayEquals(this.models, other.models);
        }

        @Override
        public int hashCode() {
            return (this.getClass().getName().hashCode() + 527) * 31 + InternalNano.arrayHashCode(this.models);
        }

        public GetLanguageModelsContainingTermsResponse copy() {
            try {
                GetLanguageModelsContainingTermsResponse result = (GetLanguageModelsContainingTermsResponse) super.cloneMessage();
                // Every non-null entry is copied, and each entry's copy duplicates its own model
                // descriptors.
                if (this.models != null && this.models.length > 0) {
                    result.models = new LanguageModelsContainingSearchTerm[this.models.length];
                    for (int i = 0; i < this.models.length; i++) {
                        if (this.models[i] != null) {
                            result.models[i] = this.models[i].copy();
                        }
                    }
                }
                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public GetLanguageModelsContainingTermsResponse clear() {
            this.models = LanguageModelsContainingSearchTerm.emptyArray();
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.models != null && this.models.length > 0) {
                for (int i = 0; i < this.models.length; i++) {
                    LanguageModelsContainingSearchTerm element = this.models[i];
                    if (element != null) {
                        size += ProtoWriter.computeMessageSize(1, element);
                    }
                }
            }
            return size;
        }

        @Override
        public GetLanguageModelsContainingTermsResponse mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        // The run of field-1 entries is appended. readTag between entries consumes
                        // the repeated tag, and the outer loop reads the tag that follows the last
                        // one.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int i = this.models == null ? 0 : this.models.length;
                        LanguageModelsContainingSearchTerm[] newArray = new LanguageModelsContainingSearchTerm[arrayLength + i];
                        if (i != 0) {
                            System.arraycopy(this.models, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new LanguageModelsContainingSearchTerm();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new LanguageModelsContainingSearchTerm();
                        input.readMessage(newArray[i]);
                        this.models = newArray;
                        break;
                    }
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            if (this.models != null && this.models.length > 0) {
                for (int i = 0; i < this.models.length; i++) {
                    LanguageModelsContainingSearchTerm element = this.models[i];
                    if (element != null) {
                        output.writeMessage(1, element);
                    }
                }
            }
            super.writeTo(output);
        }
    }

    /**
     * Pairs a private term string (field 1) with the LanguageModelDescriptor entries listed for it
     * (field 2).
     */
    final class LanguageModelsContainingSearchTerm extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(LanguageModelsContainingSearchTerm.class);
        private String term;
        public LanguageModelDescriptor[] models;
        private static volatile LanguageModelsContainingSearchTerm[] emptyCache;

        public LanguageModelsContainingSearchTerm() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        /**
         * Returns the shared zero-length array, used as the default for
         * GetLanguageModelsContainingTermsResponse.models.
         */
        public static LanguageModelsContainingSearchTerm[] emptyArray() {
            if (emptyCache == null) {
                synchronized (InternalNano.LOCK) {
                    if (emptyCache == null) {
                        emptyCache = new LanguageModelsContainingSearchTerm[0];
                    }
                }
            }
            return emptyCache;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof LanguageModelsContainingSearchTerm)) {
                return false;
            }
            LanguageModelsContainingSearchTerm other = (LanguageModelsContainingSearchTerm) o;
            if (this.term == null) {
                if (other.term != null) {
                    return false;
                }
            } else if (!this.term.equals(other.term)) {
                return false;
            }
            return InternalNano.arrayEquals(this.models, other.models);
        }

        @Override
        public int hashCode() {
            int result = this.getClass().getName().hashCode() + 527;
            result = result * 31 + (this.term == null ? 0 : this.term.hashCode());
            result = result * 31 + InternalNano.arrayHashCode(this.models);
            return result;
        }

        public LanguageModelsContainingSearchTerm copy() {
            try {
                LanguageModelsContainingSearchTerm result = (LanguageModelsContainingSearchTerm) super.cloneMessage();
                // Each descriptor is copied, so the result's descriptors can be modified without
                // touching this entry's.
                if (this.models != null && this.models.length > 0) {
                    result.models = new LanguageModelDescriptor[this.models.length];
                    for (int i = 0; i < this.models.length; i++) {
                        if (this.models[i] != null) {
                            result.models[i] = this.models[i].copy();
                        }
                    }
                }
                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public LanguageModelsContainingSearchTerm clear() {
            // term defaults to the empty string, because the sizing and writing code call equals
            // on it.
            this.term = "";
            this.models = LanguageModelDescriptor.emptyArray();
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.term.equals("")) {
                size += ProtoWriter.computeStringSize(1, this.term);
            }
            if (this.models != null && this.models.length > 0) {
                for (int i = 0; i < this.models.length; i++) {
                    LanguageModelDescriptor element = this.models[i];
                    if (element != null) {
                        size += ProtoWriter.computeMessageSize(2, element);
                    }
                }
            }
            return size;
        }

        @Override
        public LanguageModelsContainingSearchTerm mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        this.term = input.readString();
                        break;
                    case 18: {
                        // Tag 18 is field 2. Descriptors are appended after any already present.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        int i = this.models == null ? 0 : this.models.length;
                        LanguageModelDescriptor[] newArray = new LanguageModelDescriptor[arrayLength + i];
                        if (i != 0) {
                            System.arraycopy(this.models, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new LanguageModelDescriptor();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new LanguageModelDescriptor();
                        input.readMessage(newArray[i]);
                        this.models = newArray;
                        break;
                    }
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            if (!this.term.equals("")) {
                output.writeString(1, this.term);
            }
            if (this.models != null && this.models.length > 0) {
                for (int i = 0; i < this.models.length; i++) {
                    LanguageModelDescriptor element = this.models[i];
                    if (element != null) {
                        output.writeMessage(2, element);
                    }
                }
            }
            super.writeTo(output);
        }
    }

    /**
     * Describes one language model: type (field 1), status (2), dynamicLmState (3), filePath (4),
     * fileSize (5), priority (6), locale (7), checksum (8) and an int64 timestamp (9).
     */
    final class LanguageModelDescriptor extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(LanguageModelDescriptor.class);
        public int type;
        public int status;
        public int dynamicLmState;
        public String filePath;
        public int fileSize;
        public int priority;
        public String locale;
        public String checksum;
        public long timestamp;
        /**
         * A shared zero-length array, created once under InternalNano.LOCK and returned by
         * emptyArray().
         */
        private static volatile LanguageModelDescriptor[] emptyCache;

        /**
         * Named values for status. mergeFrom accepts exactly 0 to 6, and UNSUPPORTED = 0 is the
         * default from clear().
         */
        public interface Status {
            int UNSUPPORTED = 0;
            int AVAILABLE = 1;
            int BUNDLED = 2;
            int DOWNLOADING = 3;
            int STAGED = 4;
            int CACHED = 5;
            int BUNDLED_COMPRESSED = 6;
        }

        /**
         * Named values for type. mergeFrom accepts exactly 0 to 14, and UNKNOWN = 0 is the default
         * from clear().
         */
        public interface Type {
            int UNKNOWN = 0;
            int MAIN = 1;
            int CONTACTS = 2;
            int USER_HISTORY = 3;
            int PERSONAL_DICTIONARY = 4;
            int DICTIONARY_METADATA_JSON = 5;
            int SHORTCUT = 6;
            int BLACKLIST = 7;
            int GMAIL = 8;
            int SCREEN_CONTEXT = 9;
            int SMS = 10;
            int UNPERSONALIZED_LSTM = 11;
            int PERSONALIZED_LSTM = 12;
            int LSTM_METADATA_JSON = 13;
            int LSTM_PACKAGE = 14;
        }

        /**
         * Named values for dynamicLmState, starting at 1. clear() sets UNUSED = 1, so 1, not 0, is
         * this field's default and the value omitted on write.
         */
        public interface DynamicLMState {
            int UNUSED = 1;
            int DECODING = 2;
            int UPDATING = 3;
        }


        public LanguageModelDescriptor() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        public static LanguageModelDescriptor[] emptyArray() {
            if (emptyCache == null) {
                synchronized (InternalNano.LOCK) {
                    if (emptyCache == null) {
                        emptyCache = new LanguageModelDescriptor[0];
                    }
                }
            }
            return emptyCache;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof LanguageModelDescriptor)) {
                return false;
            }
            LanguageModelDescriptor other = (LanguageModelDescriptor) o;
            // The three enum-like ints are compared first, then filePath, fileSize and priority,
            // then locale, checksum and timestamp. Null strings match only null.
            if (this.type != other.type || this.status != other.status || this.dynamicLmState != other.dynamicLmState) {
                return false;
            }
            if (this.filePath == null) {
                if (other.filePath != null) {
                    return false;
                }
            } else if (!this.filePath.equals(other.filePath)) {
                return false;
            }
            if (this.fileSize != other.fileSize || this.priority != other.priority) {
                return false;
            }
            if (this.locale == null) {
                if (other.locale != null) {
                    return false;
                }
            } else if (!this.locale.equals(other.locale)) {
                return false;
            }
            if (this.checksum == null) {
                if (other.checksum != null) {
                    return false;
                }
            } else if (!this.checksum.equals(other.checksum)) {
                return false;
            }
            return this.timestamp == other.timestamp;
        }

        @Override
        public int hashCode() {
            int result = this.getClass().getName().hashCode() + 527;
            result = result * 31 + this.type;
            result = result * 31 + this.status;
            result = result * 31 + this.dynamicLmState;
            result = result * 31 + (this.filePath == null ? 0 : this.filePath.hashCode());
            result = result * 31 + this.fileSize;
            result = result * 31 + this.priority;
            result = result * 31 + (this.locale == null ? 0 : this.locale.hashCode());
            result = result * 31 + (this.checksum == null ? 0 : this.checksum.hashCode());
            // The long is folded into 32 bits as (int) (value ^ value >>> 32), the same formula
            // Long.hashCode uses, so both halves of the timestamp affect the hash.
            result = result * 31 + (int) (this.timestamp ^ this.timestamp >>> 32);
            return result;
        }

        public LanguageModelDescriptor copy() {
            try {
                // Every field is a primitive or an immutable string, so the clone is returned as
                // is.
                return (LanguageModelDescriptor) super.cloneMessage();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public LanguageModelDescriptor clear() {
            this.type = 0;
            this.status = 0;
            // dynamicLmState starts at 1, unlike the other ints, which start at 0.
            // computeSerializedSize and writeTo compare it against 1 accordingly.
            this.dynamicLmState = 1;
            this.filePath = "";
            this.fileSize = 0;
            this.priority = 0;
            this.locale = "";
            this.checksum = "";
            this.timestamp = 0L;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.type != 0) {
                size += ProtoWriter.computeInt32Size(1, this.type);
            }
            if (this.status != 0) {
                size += ProtoWriter.computeInt32Size(2, this.status);
            }
            // dynamicLmState is omitted when it equals 1, its default, so 1 never appears on the
            // wire. A value of 0 is written, because 0 is not the default.
            if (this.dynamicLmState != 1) {
                size += ProtoWriter.computeInt32Size(3, this.dynamicLmState);
            }
            if (!this.filePath.equals("")) {
                size += ProtoWriter.computeStringSize(4, this.filePath);
            }
            if (this.fileSize != 0) {
                size += ProtoWriter.computeInt32Size(5, this.fileSize);
            }
            if (this.priority != 0) {
                size += ProtoWriter.computeInt32Size(6, this.priority);
            }
            if (!this.locale.equals("")) {
                size += ProtoWriter.computeStringSize(7, this.locale);
            }
            if (!this.checksum.equals("")) {
                size += ProtoWriter.computeStringSize(8, this.checksum);
            }
            if (this.timestamp != 0L) {
                size += ProtoWriter.computeInt64Size(9, this.timestamp);
            }
            return size;
        }

        @Override
        public LanguageModelDescriptor mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 8 accepts type values 0 to 14. Anything else is discarded, and type
                    // keeps its previous value.
                    case 8: {
                        int value = input.readInt32();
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
                                this.type = value;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 16: {
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                this.status = value;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    // Tag 24 accepts 1 to 3 only. A 0 read from the wire is discarded, so
                    // dynamicLmState keeps its prior value, for example 1 after clear().
                    case 24: {
                        int value = input.readInt32();
                        switch (value) {
                            case 1:
                            case 2:
                            case 3:
                                this.dynamicLmState = value;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 34:
                        this.filePath = input.readString();
                        break;
                    case 40:
                        this.fileSize = input.readInt32();
                        break;
                    case 48:
                        this.priority = input.readInt32();
                        break;
                    case 58:
                        this.locale = input.readString();
                        break;
                    case 66:
                        this.checksum = input.readString();
                        break;
                    // Tag 72 is field 9, read as int64. The timestamp is written only when
                    // non-zero, so 0 and absent are the same.
                    case 72:
                        this.timestamp = input.readInt64();
                        break;
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            if (this.type != 0) {
                output.writeInt32(1, this.type);
            }
            if (this.status != 0) {
                output.writeInt32(2, this.status);
            }
            if (this.dynamicLmState != 1) {
                output.writeInt32(3, this.dynamicLmState);
            }
            if (!this.filePath.equals("")) {
                output.writeString(4, this.filePath);
            }
            if (this.fileSize != 0) {
                output.writeInt32(5, this.fileSize);
            }
            if (this.priority != 0) {
                output.writeInt32(6, this.priority);
            }
            if (!this.locale.equals("")) {
                output.writeString(7, this.locale);
            }
            if (!this.checksum.equals("")) {
                output.writeString(8, this.checksum);
            }
            if (this.timestamp != 0L) {
                output.writeInt64(9, this.timestamp);
            }
            super.writeTo(output);
        }
    }

    /**
     * Response holding a repeated list of words under field 1.
     */
    final class GetBlacklistedWordsResponse extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(GetBlacklistedWordsResponse.class);
        public String[] blacklistedWords;

        public GetBlacklistedWordsResponse() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof GetBlacklistedWordsResponse)) {
                return false;
            }
            GetBlacklistedWordsResponse other = (GetBlacklistedWordsResponse) o;
            return InternalNano.arrayEquals(this.blacklistedWords, other.blacklistedWords);
        }

        @Override
        public int hashCode() {
            return (this.getClass().getName().hashCode() + 527) * 31 + InternalNano.arrayHashCode(this.blacklistedWords);
        }

        public GetBlacklistedWordsResponse copy() {
            try {
                GetBlacklistedWordsResponse result = (GetBlacklistedWordsResponse) super.cloneMessage();
                // The array is cloned so the copy's list can change on its own, with the immutable
                // strings shared.
                if (this.blacklistedWords != null && this.blacklistedWords.length > 0) {
                    result.blacklistedWords = (String[]) this.blacklistedWords.clone();
                }
                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public GetBlacklistedWordsResponse clear() {
            this.blacklistedWords = WireFormatNano.EMPTY_STRING_ARRAY;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.blacklistedWords != null && this.blacklistedWords.length > 0) {
                int dataSize = 0;
                int dataCount = 0;
                for (int i = 0; i < this.blacklistedWords.length; i++) {
                    String element = this.blacklistedWords[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += ProtoWriter.computeStringSizeNoTag(element);
                    }
                }
                size = size + dataSize + dataCount * 1;
            }
            return size;
        }

        @Override
        public GetBlacklistedWordsResponse mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        // Tag 10 is field 1. The run is appended after existing words, keeping
                        // arrival order.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int i = this.blacklistedWords == null ? 0 : this.blacklistedWords.length;
                        String[] newArray = new String[arrayLength + i];
                        if (i != 0) {
                            System.arraycopy(this.blacklistedWords, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readString();
                            input.readTag();
                        }
                        newArray[i] = input.readString();
                        this.blacklistedWords = newArray;
                        break;
                    }
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            if (this.blacklistedWords != null && this.blacklistedWords.length > 0) {
                for (int i = 0; i < this.blacklistedWords.length; i++) {
                    String element = this.blacklistedWords[i];
                    if (element != null) {
                        output.writeString(1, element);
                    }
                }
            }
            super.writeTo(output);
        }
    }

    /**
     * Holds three repeated fields: shortcuts (field 1), values (field 2) and a private boolean
     * list enabled (field 3). Nothing here ties the three arrays' lengths together; each is sized,
     * written and appended on its own.
     */
    final class ShortcutMap extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(ShortcutMap.class);
        public String[] shortcuts;
        public String[] values;
        private boolean[] enabled;

        public ShortcutMap() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof ShortcutMap)) {
                return false;
            }
            ShortcutMap other = (ShortcutMap) o;
            return InternalNano.arrayEquals(this.shortcuts, other.shortcuts)
                    && InternalNano.arrayEquals(this.values, other.values)
                    && InternalNano.arrayEquals(this.enabled, other.enabled);
        }

        @Override
        public int hashCode() {
            int result = this.getClass().getName().hashCode() + 527;
            result = result * 31 + InternalNano.arrayHashCode(this.shortcuts);
            result = result * 31 + InternalNano.arrayHashCode(this.values);
            result = result * 31 + InternalNano.arrayHashCode(this.enabled);
            return result;
        }

        public ShortcutMap copy() {
            try {
                ShortcutMap result = (ShortcutMap) super.cloneMessage();
                // Each non-empty array is cloned, so the copy's three arrays can be changed
                // without affecting this map.
                if (this.shortcuts != null && this.shortcuts.length > 0) {
                    result.shortcuts = (String[]) this.shortcuts.clone();
                }
                if (this.values != null && this.values.length > 0) {
                    result.values = (String[]) this.values.clone();
                }
                if (this.enabled != null && this.enabled.length > 0) {
                    result.enabled = (boolean[]) this.enabled.clone();
                }
                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public ShortcutMap clear() {
            this.shortcuts = WireFormatNano.EMPTY_STRING_ARRAY;
            this.values = WireFormatNano.EMPTY_STRING_ARRAY;
            this.enabled = WireFormatNano.EMPTY_BOOLEAN_ARRAY;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.shortcuts != null && this.shortcuts.length > 0) {
                int dataSize = 0;
                int dataCount = 0;
                for (int i = 0; i < this.shortcuts.length; i++) {
                    String element = this.shortcuts[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += ProtoWriter.computeStringSizeNoTag(element);
                    }
                }
                size = size + dataSize + dataCount * 1;
            }
            if (this.values != null && this.values.length > 0) {
                int dataSize = 0;
                int dataCount = 0;
                for (int i = 0; i < this.values.length; i++) {
                    String element = this.values[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += ProtoWriter.computeStringSizeNoTag(element);
                    }
                }
                size = size + dataSize + dataCount * 1;
            }
            if (this.enabled != null && this.enabled.length > 0) {
                // Each boolean is written as its own field-3 entry, 1 tag byte plus 1 value byte,
                // so three entries add 6 bytes.
                size = size + this.enabled.length * 1 + this.enabled.length * 1;
            }
            return size;
        }

        @Override
        public ShortcutMap mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int i = this.shortcuts == null ? 0 : this.shortcuts.length;
                        String[] newArray = new String[arrayLength + i];
                        if (i != 0) {
                            System.arraycopy(this.shortcuts, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readString();
                            input.readTag();
                        }
                        newArray[i] = input.readString();
                        this.shortcuts = newArray;
                        break;
                    }
                    case 18: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        int i = this.values == null ? 0 : this.values.length;
                        String[] newArray = new String[arrayLength + i];
                        if (i != 0) {
                            System.arraycopy(this.values, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readString();
                            input.readTag();
                        }
                        newArray[i] = input.readString();
                        this.values = newArray;
                        break;
                    }
                    // Tag 24 is field 3 sent one varint per tag, the form writeTo produces. Values
                    // are appended to enabled.
                    case 24: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 24);
                        int i = this.enabled == null ? 0 : this.enabled.length;
                        boolean[] newArray = new boolean[arrayLength + i];
                        if (i != 0) {
                            System.arraycopy(this.enabled, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readBool();
                            input.readTag();
                        }
                        newArray[i] = input.readBool();
                        this.enabled = newArray;
                        break;
                    }
                    case 26: {
                        // Packed encoding: count the values first, then read them.
                        int limit = input.pushLimit(input.readRawVarint32());
                        // Tag 26 is field 3 packed. Booleans are read as varints, so the first
                        // pass counts them within the pushed limit, then rewinds before filling
                        // the array.
                        int startPosition = input.getPosition();
                        int arrayLength = 0;
                        while (input.getBytesUntilLimit() > 0) {
                            input.readBool();
                            arrayLength++;
                        }
                        input.rewindToPosition(startPosition);
                        int i = this.enabled == null ? 0 : this.enabled.length;
                        boolean[] newArray = new boolean[arrayLength + i];
                        if (i != 0) {
                            System.arraycopy(this.enabled, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length; i++) {
                            newArray[i] = input.readBool();
                        }
                        this.enabled = newArray;
                        input.popLimit(limit);
                        break;
                    }
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            if (this.shortcuts != null && this.shortcuts.length > 0) {
                for (int i = 0; i < this.shortcuts.length; i++) {
                    String element = this.shortcuts[i];
                    if (element != null) {
                        output.writeString(1, element);
                    }
                }
            }
            if (this.values != null && this.values.length > 0) {
                for (int i = 0; i < this.values.length; i++) {
                    String element = this.values[i];
                    if (element != null) {
                        output.writeString(2, element);
                    }
                }
            }
            // enabled is always written one tag per value, never packed, which matches the
            // per-element tag byte in computeSerializedSize.
            if (this.enabled != null && this.enabled.length > 0) {
                for (int i = 0; i < this.enabled.length; i++) {
                    output.writeBool(3, this.enabled[i]);
                }
            }
            super.writeTo(output);
        }
    }

    /**
     * Request holding a single optional Ngram under field 1.
     */
    final class DynamicLmSetNgramRequest extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(DynamicLmSetNgramRequest.class);
        public Ngram ngram;

        public DynamicLmSetNgramRequest() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof DynamicLmSetNgramRequest)) {
                return false;
            }
            DynamicLmSetNgramRequest other = (DynamicLmSetNgramRequest) o;
            if (this.ngram == null) {
                return other.ngram == null;
            }
            return this.ngram.equals(other.ngram);
        }

        @Override
        public int hashCode() {
            int result = this.getClass().getName().hashCode() + 527;
            result = result * 31 + (this.ngram == null ? 0 : this.ngram.hashCode());
            return result;
        }

        public DynamicLmSetNgramRequest copy() {
            try {
                DynamicLmSetNgramRequest result = (DynamicLmSetNgramRequest) super.cloneMessage();
                // The ngram is copied when present, so changing the copy's word or counts leaves
                // this request as it was.
                if (this.ngram != null) {
                    result.ngram = this.ngram.copy();
                }
                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public DynamicLmSetNgramRequest clear() {
            this.ngram = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.ngram != null) {
                size += ProtoWriter.computeMessageSize(1, this.ngram);
            }
            return size;
        }

        @Override
        public DynamicLmSetNgramRequest mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        // Tag 10 is field 1. An existing Ngram is merged into, so a later word or
                        // count overwrites the earlier one while unsent fields remain.
                        if (this.ngram == null) {
                            this.ngram = new Ngram();
                        }
                        input.readMessage(this.ngram);
                        break;
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            if (this.ngram != null) {
                output.writeMessage(1, this.ngram);
            }
            super.writeTo(output);
        }
    }

    /**
     * A word (field 1) with its context string (2), an int32 frequency (3) and an int64 count (4).
     */
    final class Ngram extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(Ngram.class);
        public String word;
        public String context;
        public int frequency;
        public long count;
        private static volatile Ngram[] emptyCache;

        public Ngram() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        public static Ngram[] emptyArray() {
            if (emptyCache == null) {
                synchronized (InternalNano.LOCK) {
                    if (emptyCache == null) {
                        emptyCache = new Ngram[0];
                    }
                }
            }
            return emptyCache;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Ngram)) {
                return false;
            }
            Ngram other = (Ngram) o;
            if (this.word == null) {
                if (other.word != null) {
                    return false;
                }
            } else if (!this.word.equals(other.word)) {
                return false;
            }
            if (this.context == null) {
                if (other.context != null) {
                    return false;
                }
            } else if (!this.context.equals(other.context)) {
                return false;
            }
            return this.frequency == other.frequency && this.count == other.count;
        }

        @Override
        public int hashCode() {
            int result = this.getClass().getName().hashCode() + 527;
            result = result * 31 + (this.word == null ? 0 : this.word.hashCode());
            result = result * 31 + (this.context == null ? 0 : this.context.hashCode());
            result = result * 31 + this.frequency;
            // count is folded into 32 bits as (int) (count ^ count >>> 32), matching
            // Long.hashCode, so counts that differ only in the high half still hash differently.
            result = result * 31 + (int) (this.count ^ this.count >>> 32);
            return result;
        }

        public Ngram copy() {
            try {
                // Two strings and two primitives need no deep copy, so the clone is returned
                // directly.
                return (Ngram) super.cloneMessage();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public Ngram clear() {
            this.word = "";
            this.context = "";
            this.frequency = 0;
            this.count = 0L;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.word.equals("")) {
                size += ProtoWriter.computeStringSize(1, this.word);
            }
            if (!this.context.equals("")) {
                size += ProtoWriter.computeStringSize(2, this.context);
            }
            if (this.frequency != 0) {
                size += ProtoWriter.computeInt32Size(3, this.frequency);
            }
            // count uses the int64 varint. A count of 1 costs 2 bytes with its tag, and a negative
            // count costs 11.
            if (this.count != 0L) {
                size += ProtoWriter.computeInt64Size(4, this.count);
            }
            return size;
        }

        @Override
        public Ngram mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        this.word = input.readString();
                        break;
                    case 18:
                        this.context = input.readString();
                        break;
                    case 24:
                        this.frequency = input.readInt32();
                        break;
                    case 32:
                        this.count = input.readInt64();
                        break;
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            if (!this.word.equals("")) {
                output.writeString(1, this.word);
            }
            if (!this.context.equals("")) {
                output.writeString(2, this.context);
            }
            if (this.frequency != 0) {
                output.writeInt32(3, this.frequency);
            }
            if (this.count != 0L) {
                output.writeInt64(4, this.count);
            }
            super.writeTo(output);
        }
    }

    /**
     * Request with a private LanguageModelDescriptor (field 1), an int64 iterations count (field
     * 2) and a token string (field 3).
     */
    final class DynamicLmIterateRequest extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(DynamicLmIterateRequest.class);
        public long iterations;
        public String token;
        private LanguageModelDescriptor descriptor;

        public DynamicLmIterateRequest() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof DynamicLmIterateRequest)) {
                return false;
            }
            DynamicLmIterateRequest other = (DynamicLmIterateRequest) o;
            // The descriptor is compared first, then iterations, then token. A null descriptor or
            // token matches only null.
            if (this.descriptor == null) {
                if (other.descriptor != null) {
                    return false;
                }
            } else if (!this.descriptor.equals(other.descriptor)) {
                return false;
            }
            if (this.iterations != other.iterations) {
                return false;
            }
            if (this.token == null) {
                return other.token == null;
            }
            return this.token.equals(other.token);
        }

        @Override
        public int hashCode() {
            int result = this.getClass().getName().hashCode() + 527;
            result = result * 31 + (this.descriptor == null ? 0 : this.descriptor.hashCode());
            result = result * 31 + (int) (this.iterations ^ this.iterations >>> 32);
            result = result * 31 + (this.token == null ? 0 : this.token.hashCode());
            return result;
        }

        public DynamicLmIterateRequest copy() {
            try {
                DynamicLmIterateRequest result = (DynamicLmIterateRequest) super.cloneMessage();
                // Only the descriptor is copied; iterations and token are a primitive and an
                // immutable string.
                if (this.descriptor != null) {
                    result.descriptor = this.descriptor.copy();
                }
                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public DynamicLmIterateRequest clear() {
            this.descriptor = null;
            this.iterations = 0L;
            // token defaults to the empty string, because the sizing and writing code call equals
            // on it.
            this.token = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.descriptor != null) {
                size += ProtoWriter.computeMessageSize(1, this.descriptor);
            }
            if (this.iterations != 0L) {
                size += ProtoWriter.computeInt64Size(2, this.iterations);
            }
            if (!this.token.equals("")) {
                size += ProtoWriter.computeStringSize(3, this.token);
            }
            return size;
        }

        @Override
        public DynamicLmIterateRequest mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        if (this.descriptor == null) {
                            this.descriptor = new LanguageModelDescriptor();
                        }
                        input.readMessage(this.descriptor);
                        break;
                    case 16:
                        // Tag 16 is field 2, read as int64, and tag 26 is field 3, the token
                        // string. Both overwrite earlier values.
                        this.iterations = input.readInt64();
                        break;
                    case 26:
                        this.token = input.readString();
                        break;
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            if (this.descriptor != null) {
                output.writeMessage(1, this.descriptor);
            }
            if (this.iterations != 0L) {
                output.writeInt64(2, this.iterations);
            }
            if (!this.token.equals("")) {
                output.writeString(3, this.token);
            }
            super.writeTo(output);
        }
    }

    /**
     * Response with a cursor string (field 1) and the Ngram entries returned (field 2).
     */
    final class DynamicLmIterateResponse extends ParcelableMessageNano implements Cloneable {

        public static final Parcelable.Creator CREATOR = new MessageCreator(DynamicLmIterateResponse.class);
        public String cursor;
        public Ngram[] ngrams;

        public DynamicLmIterateResponse() {
            this.clear();
        }

        @Override
        public MessageNano cloneMessage() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof DynamicLmIterateResponse)) {
                return false;
            }
            DynamicLmIterateResponse other = (DynamicLmIterateResponse) o;
            if (this.cursor == null) {
                if (other.cursor != null) {
                    return false;
                }
            } else if (!this.cursor.equals(other.cursor)) {
                return false;
            }
            return InternalNano.arrayEquals(this.ngrams, other.ngrams);
        }

        @Override
        public int hashCode() {
            int result = this.getClass().getName().hashCode() + 527;
            result = result * 31 + (this.cursor == null ? 0 : this.cursor.hashCode());
            result = result * 31 + InternalNano.arrayHashCode(this.ngrams);
            return result;
        }

        public DynamicLmIterateResponse copy() {
            try {
                DynamicLmIterateResponse result = (DynamicLmIterateResponse) super.cloneMessage();
                // Each non-null n-gram is copied into a new array, so the copy's entries are
                // separate objects.
                if (this.ngrams != null && this.ngrams.length > 0) {
                    result.ngrams = new Ngram[this.ngrams.length];
                    for (int i = 0; i < this.ngrams.length; i++) {
                        if (this.ngrams[i] != null) {
                            result.ngrams[i] = this.ngrams[i].copy();
                        }
                    }
                }
                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public DynamicLmIterateResponse clear() {
            this.cursor = "";
            this.ngrams = Ngram.emptyArray();
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // An empty cursor is treated as absent and is not written.
            if (!this.cursor.equals("")) {
                size += ProtoWriter.computeStringSize(1, this.cursor);
            }
            if (this.ngrams != null && this.ngrams.length > 0) {
                for (int i = 0; i < this.ngrams.length; i++) {
                    Ngram element = this.ngrams[i];
                    if (element != null) {
                        size += ProtoWriter.computeMessageSize(2, element);
                    }
                }
            }
            return size;
        }

        @Override
        public DynamicLmIterateResponse mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        this.cursor = input.readString();
                        break;
                    case 18: {
                        // Tag 18 is field 2. N-grams from this run are appended after those
                        // already present, so merging two responses concatenates their lists.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        int i = this.ngrams == null ? 0 : this.ngrams.length;
                        Ngram[] newArray = new Ngram[arrayLength + i];
                        if (i != 0) {
                            System.arraycopy(this.ngrams, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Ngram();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Ngram();
                        input.readMessage(newArray[i]);
                        this.ngrams = newArray;
                        break;
                    }
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public void writeTo(ProtoWriter output) throws ProtoWriter.WriteException {
            if (!this.cursor.equals("")) {
                output.writeString(1, this.cursor);
            }
            // Null n-gram slots are skipped, so the list shrinks by their number on a round trip.
            if (this.ngrams != null && this.ngrams.length > 0) {
                for (int i = 0; i < this.ngrams.length; i++) {
                    Ngram element = this.ngrams[i];
                    if (element != null) {
                        output.writeMessage(2, element);
                    }
                }
            }
            super.writeTo(output);
        }
    }
}
