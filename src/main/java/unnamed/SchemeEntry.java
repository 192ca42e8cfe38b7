/*
 * Holds one data scheme entry and converts it to and from protobuf wire form: writeTo and
 * computeSerializedSize skip fields still at their defaults, and mergeFrom reads fields by tag
 * until it reads a zero tag.
 */
package unnamed;

/**
 * Data scheme entry message: type (1), path of the data file (2) and status (3; 1 once the file is
 * in place).
 */
public final class SchemeEntry extends ProtoMessage<SchemeEntry> {
  private static final SchemeEntry[] EMPTY = new SchemeEntry[0];

  public int type;
  public String path = "";
  public int status;

  public static SchemeEntry[] emptyArray() {
    return EMPTY;
  }

  @Override
  public void writeTo(ProtoOutputWriter output) throws ProtoParseException {
    if (type != 0) {
      output.writeInt32(1, type);
    }
    if (!path.isEmpty()) {
      output.writeString(2, path);
    }
    if (status != 0) {
      output.writeInt32(3, status);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    // Uses the same default-skipping conditions as writeTo, so the computed size matches the bytes
    // written.
    return super.computeSerializedSize()
        + (type != 0 ? ProtoOutputWriter.computeInt32Size(1, type) : 0)
        + (!path.isEmpty() ? ProtoOutputWriter.computeStringSize(2, path) : 0)
        + (status != 0 ? ProtoOutputWriter.computeInt32Size(3, status) : 0);
  }

  @Override
  public ProtoMerger mergeFrom(ProtoInputReader input) {
    for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
      // A tag is the field number times eight plus the wire type: 8 and 24 are varint fields 1 and
      // 3, and 18 is length-delimited field 2.
      if (tag == 8) {
        type = input.readInt32();
      } else if (tag == 18) {
        path = input.readString();
      } else if (tag == 24) {
        status = input.readInt32();
      } else if (!storeUnknownField(input, tag)) {
        break;
      }
    }
    return this;
  }
}
