/*
 * Fails on the first child node of an action, reporting that node's name through the parser's
 * exception.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;

/**
 * Walks the children of an {@code <action>} node. An action is given by its attributes alone, so
 * any child node fails the parse.
 */
public final class ActionNodeHandler implements SimpleXmlParser.INodeHandler {
  @Override
  public void handleNode(SimpleXmlParser parser) {
    throw ActionNodeHandler.<RuntimeException>sneakyThrow(
        parser.createException("Unexpected xml node in action:" + parser.getNodeName()));
  }

  // Lets the parser's checked exception reach the caller of the walk.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original checked exception is thrown unchanged; the method
    // never returns, and its RuntimeException return type only lets callers write throw.
    throw (T) thrown;
  }
}
