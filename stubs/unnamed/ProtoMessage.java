// Stand-in for the protobuf-nano runtime's extendable message base class the app's generated
// messages were written against; own code, written from its callers. Protobuf wire format.
package unnamed;

import java.io.ByteArrayOutputStream;

/** A message that keeps the fields it does not know and writes them back after its own. */
public abstract class ProtoMessage<M extends ProtoMessage<M>> extends ProtoMerger
    implements Cloneable {
  /** The raw bytes (tag and value) of the unknown fields read, or null. */
  protected ByteArrayOutputStream unknownFieldData;

  @Override
  protected int computeSerializedSize() {
    return unknownFieldData == null ? 0 : unknownFieldData.size();
  }

  @Override
  public void writeTo(ProtoOutputWriter output) throws ProtoParseException {
    if (unknownFieldData != null) {
      output.writeRawBytes(unknownFieldData.toByteArray());
    }
  }

  /** Keeps the field whose tag was just read; false if the tag ends a group. */
  protected final boolean storeUnknownField(ProtoInputReader input, int tag) {
    int start = input.getPosition() - ProtoOutputWriter.computeRawVarint32Size(tag);
    if (!input.skipField(tag)) {
      return false;
    }
    if (unknownFieldData == null) {
      unknownFieldData = new ByteArrayOutputStream();
    }
    input.copyTo(start, unknownFieldData);
    return true;
  }

  /** Keeps every field as an unknown one; a message with fields of its own reads those. */
  @Override
  public ProtoMerger mergeFrom(ProtoInputReader input) {
    for (int tag = input.readTag(); tag != 0 && storeUnknownField(input, tag); ) {
      tag = input.readTag();
    }
    return this;
  }

  @SuppressWarnings("unchecked")
  public M copy() throws CloneNotSupportedException {
    M copy = (M) super.clone();
    if (unknownFieldData != null) {
      copy.unknownFieldData = new ByteArrayOutputStream();
      copy.unknownFieldData.write(unknownFieldData.toByteArray(), 0, unknownFieldData.size());
    }
    return copy;
  }

  public ProtoMerger buildCopy() throws CloneNotSupportedException {
    return copy();
  }
}
