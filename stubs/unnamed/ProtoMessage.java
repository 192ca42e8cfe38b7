// Stand-in for the protobuf-nano runtime's extendable message base class the app's generated
// messages were written against, and of the older runtime's schema-read message (MessageType);
// own code, written from its callers. Protobuf wire format.
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A message that keeps the fields it does not know and writes them back after its own; made with
 * a {@link MessageType}, it reads any field by number from those it kept.
 */
public class ProtoMessage<M extends ProtoMessage<M>> extends ProtoMerger
    implements Cloneable {
  /** The default value of a field the schema gives no other default. */
  public static final Object DEFAULT = null;

  /** The raw bytes (tag and value) of the unknown fields read, or null. */
  protected ByteArrayOutputStream unknownFieldData;
  private final MessageType type;

  public ProtoMessage() {
    this(null);
  }

  public ProtoMessage(MessageType type) {
    this.type = type;
  }

  /**
   * Reads the bytes {@code data} into this message. It takes an Object so that generated messages
   * may declare their own static {@code parseFrom(byte[])}.
   */
  public void parseFrom(Object data) {
    mergeFrom(new ProtoInputReader((byte[]) data));
  }

  /** The values read for field {@code number}: a Long (varint, fixed) or a byte[] each. */
  private List<Object> values(int number) {
    List<Object> values = new ArrayList<>();
    byte[] data = unknownFieldData == null ? new byte[0] : unknownFieldData.toByteArray();
    ProtoInputReader input = new ProtoInputReader(data);
    for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
      if (tag >>> 3 != number) {
        input.skipField(tag);
      } else if ((tag & 7) == 2) {
        int length = input.readRawVarint32();
        int start = input.getPosition();
        values.add(Arrays.copyOfRange(data, start, start + length));
        input.rewindToPosition(start + length);
      } else if ((tag & 7) == 0) {
        values.add(input.readRawVarint64());
      } else {
        values.add((long) input.readRawLittleEndian32());
        if ((tag & 7) == 1) {
          input.readRawLittleEndian32();
        }
      }
    }
    return values;
  }

  public int getCount(int number) {
    return values(number).size();
  }

  public String getString(int number) {
    List<Object> values = values(number);
    return values.isEmpty() ? "" : new String((byte[]) values.get(0), StandardCharsets.UTF_8);
  }

  public long getLong(int number, long defaultValue) {
    List<Object> values = values(number);
    return values.isEmpty() ? defaultValue : (Long) values.get(0);
  }

  /** The {@code index}th value of message field {@code number}. */
  public ProtoMessage getMessage(int number, int index) {
    ProtoMessage message = new ProtoMessage(type.getMessageType(number));
    message.parseFrom((byte[]) values(number).get(index));
    return message;
  }

  /** Adds a value to field {@code number}: a number or boolean, a String, or a message. */
  public ProtoMessage add(int number, Object value) {
    if (unknownFieldData == null) {
      unknownFieldData = new ByteArrayOutputStream();
    }
    if (value instanceof Number || value instanceof Boolean) {
      writeVarint(number << 3);
      writeVarint(value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).longValue());
    } else {
      byte[] bytes = value instanceof String ? ((String) value).getBytes(StandardCharsets.UTF_8)
          : toByteArray((ProtoMessage) value);
      writeVarint(number << 3 | 2);
      writeVarint(bytes.length);
      unknownFieldData.write(bytes, 0, bytes.length);
    }
    return this;
  }

  private void writeVarint(long value) {
    for (; (value & ~0x7fL) != 0; value >>>= 7) {
      unknownFieldData.write((int) (value & 0x7f) | 0x80);
    }
    unknownFieldData.write((int) value);
  }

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

  /** {@link #storeUnknownField} under the name other messages call it by. */
  protected final boolean parseUnknownField(ProtoInputReader input, int tag) {
    return storeUnknownField(input, tag);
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

  /** {@link #buildCopy} under the name other messages call it by. */
  public ProtoMerger copyAsMessage() throws CloneNotSupportedException {
    return copy();
  }
}
