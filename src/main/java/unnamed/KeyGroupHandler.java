/*
 * Collects the soft keys under a key group mapping node into a list the caller owns, one
 * SoftKeyDef per child, appended in document order.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyMappingDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;

import java.util.List;

/**
 * Reads the children of a {@code <keygroup_mapping>} node: the {@code <softkey>} nodes of the
 * keys its group view shows, in order.
 */
public final class KeyGroupHandler implements SimpleXmlParser.INodeHandler {
  private final List<SoftKeyDef> softKeys;
  private final SoftKeyDef.SoftKeyDefBuilder softKeyBuilder = SoftKeyDef.newBuilder();

  /** The keys read are added to {@code softKeys}; the mapping builder takes the list after. */
  public KeyGroupHandler(KeyMappingDef.Builder builder, List<SoftKeyDef> softKeys) {
    this.softKeys = softKeys;
  }

  @Override
  public void handleNode(SimpleXmlParser parser) {
    // The one builder is reset before each child, so no attribute of an earlier key leaks into the
    // next.
    softKeys.add(softKeyBuilder.reset().parseSoftKey(parser).buildSoftKeyDef());
  }
}
