/*
 * The parser calls handleNode once per child; each call parses one softkey with the shared builder
 * and merges it into the key mapping builder under the key id the softkey names.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyMappingDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;

/**
 * Reads the children of a {@code <merge_key_mapping>} node. Each is a {@code <softkey>}, with the
 * id of a key view, whose actions, labels, icons and non-default settings are laid over the keys
 * already mapped to that view, in the merge's states (see {@link KeyMappingDef.Builder#mergeKey}).
 */
public final class MergeKeyMappingHandler implements SimpleXmlParser.INodeHandler {
  private final KeyMappingDef.Builder builder;
  private final long[] states;
  private final long[] excludeStates;
  private final SoftKeyDef.SoftKeyDefBuilder softKeyBuilder = SoftKeyDef.newBuilder();

  public MergeKeyMappingHandler(
      KeyMappingDef.Builder builder, long[] states, long[] excludeStates) {
    this.builder = builder;
    this.states = states;
    this.excludeStates = excludeStates;
  }

  @Override
  public void handleNode(SimpleXmlParser parser) {
    // One SoftKeyDefBuilder serves all children, so it is reset before every parse; every child is
    // merged with the same states and excludeStates arrays.
    SoftKeyDef softKey = softKeyBuilder.reset().parseSoftKey(parser).buildSoftKeyDef();
    builder.mergeKey(softKey.keyId, softKey, states, excludeStates);
  }
}
