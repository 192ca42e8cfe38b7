/*
 * Handles each child node of the IME list while it is parsed. The parser calls handleNode once per
 * child, and the factory reads the node with this handler's language and region. Each bundle it
 * returns is appended to manager.bundles and, when loadKeyboards is set, has its prime keyboard
 * loaded and its other keyboards preloaded.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.InputBundle;
import com.google.android.apps.inputmethod.libs.framework.core.InputBundleManager;
import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardGroupDef;

/**
 * Reads the IME list: each {@code <ime>} child of the root becomes an {@link InputBundle} built
 * by the manager's bundle factory and added to the manager's bundles. A node the factory refuses
 * is skipped; any other child tag is an error.
 */
public final class BundleXmlHandler implements SimpleXmlParser.INodeHandler {

  private final InputBundleManager manager;
  private final String language;
  private final String region;
  private final boolean loadKeyboards;

  /**
   * @param language the language of IMEs whose node names none, or {@code null}
   * @param region the region of the IMEs' language tags, or {@code null}
   * @param loadKeyboards whether each bundle's keyboards are loaded at once
   */
  public BundleXmlHandler(InputBundleManager manager, String language, String region,
      boolean loadKeyboards) {
    this.manager = manager;
    this.language = language;
    this.region = region;
    this.loadKeyboards = loadKeyboards;
  }

  @Override
  public void handleNode(SimpleXmlParser parser) {
    // The name check runs before the factory, so a wrong tag fails the parse with the parser's own
    // exception instead of being read as an IME.
    if (!"ime".equals(parser.getNodeName())) {
      // The exception from createException is rethrown unchecked, so handleNode needs no throws
      // clause; the throw keyword only satisfies the compiler, because sneakyThrow never returns.
      throw BundleXmlHandler.<RuntimeException>sneakyThrow(
          parser.createException("Unexpected xml node:" + parser.getNodeName()));
    }
    InputBundle bundle = manager.bundleFactory.load(parser, language, region);
    // A null bundle is dropped without error, and parsing moves on to the next node.
    if (bundle != null) {
      manager.bundles.add(bundle);
      if (loadKeyboards) {
        // The callback does nothing; the load is done for its effect on the bundle, before the
        // other keyboards are preloaded.
        bundle.loadKeyboard(KeyboardGroupDef.KeyboardType.PRIME,
            (keyboard, keyboardDef, keyboardType, imeDef) -> { });
        bundle.preloadOtherKeyboards(KeyboardGroupDef.KeyboardType.PRIME);
      }
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so any Throwable, checked or not, leaves here as it is; T is
    // inferred as RuntimeException at the call site.
    throw (T) thrown;
  }
}
