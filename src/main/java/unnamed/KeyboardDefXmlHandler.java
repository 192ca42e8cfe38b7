/*
 * Dispatches the children of a keyboard XML root to the builder by node name; the parser calls
 * handleNode once per child, in document order.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardDef;

/**
 * Reads the children of a keyboard XML resource's root into a {@link KeyboardDef.Builder}:
 * {@code <keyboard>} (the keyboard's class and states) and {@code <keyboard_view>} (a view with its
 * layout and key mappings). Any other node is refused with the parser's exception.
 */
public final class KeyboardDefXmlHandler implements SimpleXmlParser.INodeHandler {
  private final KeyboardDef.Builder builder;

  public KeyboardDefXmlHandler(KeyboardDef.Builder builder) {
    this.builder = builder;
  }

  @Override
  public void handleNode(SimpleXmlParser parser) {
    try {
      String nodeName = parser.getNodeName();
      if ("keyboard".equals(nodeName)) {
        builder.parseKeyboard(parser);
      } else if ("keyboard_view".equals(nodeName)) {
        builder.parseKeyboardView(parser);
      } else {
        // An unknown or misspelled child stops the whole parse instead of being skipped.
        throw parser.createException("Unexpected xml node:" + nodeName);
      }
    } catch (Exception e) {
      // Parser and builder calls may throw checked exceptions that the handler interface cannot
      // declare; sneakyThrow rethrows them unchanged, so the caller sees their real type.
      throw KeyboardDefXmlHandler.<RuntimeException>sneakyThrow(e);
    }
  }

  // Lets the parser's checked exception reach the caller of SimpleXmlParser.parse.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    throw (T) throwable;
  }
}
