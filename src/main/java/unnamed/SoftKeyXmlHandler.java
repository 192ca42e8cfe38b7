/*
 * Handles each child node of a soft keys resource: only {@code <softkey>} nodes are accepted, and
 * each is parsed by one reused builder into a SoftKeyDef that is stored in the loader's definition
 * under its key id.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;

/** Reads the {@code <softkey>} children of a soft keys resource into a loader. */
public final class SoftKeyXmlHandler implements SimpleXmlParser.INodeHandler {
  private final KeyboardDefinitionLoader loader;
  private final SoftKeyDef.SoftKeyDefBuilder builder = SoftKeyDef.newBuilder();

  public SoftKeyXmlHandler(KeyboardDefinitionLoader loader) {
    this.loader = loader;
  }

  @Override
  public void handleNode(SimpleXmlParser parser) {
    if (!"softkey".equals(parser.getNodeName())) {
      // Any other child name aborts the whole parse with the parser's own exception, rethrown
      // unchecked.
      throw SoftKeyXmlHandler.<RuntimeException>sneakyThrow(
          parser.createException("Unexpected xml node:" + parser.getNodeName()));
    }
    SoftKeyDef softKeyDef = builder.reset().parseSoftKey(parser).buildSoftKeyDef();
    if (softKeyDef != null) {
      // A later softkey with the same keyId replaces the earlier one in the map.
      loader.getDefinition().softKeyDefs.put(softKeyDef.keyId, softKeyDef);
    }
  }

  // Rethrows the parser's checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the checked exception leaves unwrapped; the return type only
    // lets callers write throw.
    throw (T) thrown;
  }
}
