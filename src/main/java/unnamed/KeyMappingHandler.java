/*
 * Parses each child softkey of a key mapping node and registers it in a KeyMappingDef builder
 * under the key's own id and the state bits the handler was given.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyMappingDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;

/**
 * Reads the children of a {@code <key_mapping>} node. Each is a {@code <softkey>} whose id is the
 * id of the key view in the keyboard layout; the key is mapped to that view in the mapping's
 * states.
 */
public final class KeyMappingHandler implements SimpleXmlParser.INodeHandler {
  private final KeyMappingDef.Builder builder;
  private final long[] states;
  private final SoftKeyDef.SoftKeyDefBuilder softKeyBuilder = SoftKeyDef.newBuilder();

  public KeyMappingHandler(KeyMappingDef.Builder builder, long[] states) {
    this.builder = builder;
    this.states = states;
  }

  @Override
  public void handleNode(SimpleXmlParser parser) {
    SoftKeyDef softKey = softKeyBuilder.reset().parseSoftKey(parser).buildSoftKeyDef();
    // The parsed keyId doubles as the id of the target key view, and every key of this node shares
    // the one states array given at construction.
    builder.addKey(softKey.keyId, softKey, states);
  }
}
