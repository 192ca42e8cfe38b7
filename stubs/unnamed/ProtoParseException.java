// Stand-in for the protobuf-nano runtime's parse/serialization exception the app's generated
// messages were written against; own code, written from its callers.
package unnamed;

/**
 * Thrown when bytes are not a valid message, or a message does not fit its output buffer; unchecked,
 * as some generated messages parse without declaring it.
 */
public class ProtoParseException extends RuntimeException {
  /**
   * The nano runtime's parse exception is a checked IOException instead.
   */
  public ProtoParseException(String message) {
    super(message);
  }
}
