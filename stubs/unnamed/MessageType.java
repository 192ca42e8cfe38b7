// Part of the stand-in for the protocol-buffer runtime (see ProtoMessage): the schema of a
// message read by field number. Own code, written from its callers (MessageTypes).
package unnamed;

import java.util.HashMap;
import java.util.Map;

/** A message's fields: for each field number, its type code and, for a message, its type. */
public class MessageType {
  private final Map<Integer, Object> defaults = new HashMap<>();

  /** Adds field {@code number}; {@code value} is its default or, for a message, its type. */
  public MessageType addField(int typeCode, int number, Object value) {
    defaults.put(number, value);
    return this;
  }

  /** The type of message field {@code number}. */
  public MessageType getMessageType(int number) {
    Object value = defaults.get(number);
    return value instanceof MessageType ? (MessageType) value : new MessageType();
  }
}
