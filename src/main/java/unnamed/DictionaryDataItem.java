/*
 * Writes and parses two fields in protocol buffer wire format. A field at its default (an empty
 * name or a zero type) is skipped and takes no bytes. Unknown fields go through the base class.
 */
package unnamed;

/** Engine setting message naming one data item the engine decodes with: name (1), type (2). */
public final class DictionaryDataItem extends ProtoMessage<DictionaryDataItem> {
  public String name = "";
  public int type;

  @Override
  public void writeTo(ProtoOutputWriter output) throws ProtoParseException {
    if (!name.isEmpty()) {
      output.writeString(1, name);
    }
    if (type != 0) {
      output.writeInt32(2, type);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    return super.computeSerializedSize()
        + (!name.isEmpty() ? ProtoOutputWriter.computeStringSize(1, name) : 0)
        + (type != 0 ? ProtoOutputWriter.computeInt32Size(2, type) : 0);
  }

  @Override
  public ProtoMerger mergeFrom(ProtoInputReader input) {
    for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
      // A tag is the field number shifted left by 3, or-ed with the wire type: 10 is field 1,
      // length-delimited, and 16 is field 2, varint.
      if (tag == 10) {
        name = input.readString();
      } else if (tag == 16) {
        type = input.readInt32();
      } else if (!storeUnknownField(input, tag)) {
        break;
      }
    }
    return this;
  }
}
