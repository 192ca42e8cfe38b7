/*
 * Parses a keyboard group node into public arrays indexed by KeyboardType ordinal. parseGroup
 * reads the name and scale, then the parser calls handleNode for each child, which appends that
 * child's def resource to its type's array. buildGroup hands the builder itself to
 * KeyboardGroupDef.
 */
package unnamed;

import android.util.AttributeSet;

import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardGroupDef;

import java.util.Arrays;
import java.util.Locale;

/**
 * Builds a {@link KeyboardGroupDef} from a {@code <keyboard_group name="..." scale="1.0">} node
 * (a child of an IME or of a module). Each child {@code <keyboard type="prime" def="@xml/..."
 * enabled="true"/>} adds a keyboard definition resource to its keyboard type; the resources of one
 * type are kept in the order given.
 */
public final class KeyboardGroupBuilder implements SimpleXmlParser.INodeHandler {
  /**
   * There is one slot per keyboard type, so the arrays are sized once and types are looked up by
   * ordinal.
   */
  private static final int TYPES = KeyboardGroupDef.KeyboardType.values().length;

  public String name;
  public float scale;
  public int[][] keyboardCodes;
  public boolean[] enabled;
  public long[] timestamps;

  public KeyboardGroupBuilder() {
    reset();
  }

  /** Clears the builder; new arrays are made, since a built definition shares the old ones. */
  public KeyboardGroupBuilder reset() {
    name = null;
    scale = 1;
    keyboardCodes = new int[TYPES][];
    enabled = new boolean[TYPES];
    timestamps = new long[TYPES];
    return this;
  }

  public KeyboardGroupBuilder parseGroup(SimpleXmlParser parser) {
    AttributeReader.expectTag(parser, "keyboard_group");
    AttributeSet attrs = parser.getAttributeSet();
    name = attrs.getAttributeValue(null, "name");
    scale = attrs.getAttributeFloatValue(null, "scale", 1);
    parser.parseNodes(this);
    return this;
  }

  @Override
  public void handleNode(SimpleXmlParser parser) {
    AttributeSet attrs = parser.getAttributeSet();
    int def = attrs.getAttributeResourceValue(null, "def", 0);
    String type = attrs.getAttributeValue(null, "type");
    // A child that is not keyboard, has no def resource (0 means absent) or has no type fails the
    // whole parse with the parser's exception.
    if (!"keyboard".equals(parser.getNodeName()) || def == 0 || type == null) {
      throw KeyboardGroupBuilder.<RuntimeException>sneakyThrow(parser.createException(
          "Expected <keyboard type=... def=@xml/...>: " + parser.getNodeName()));
    }
    // Type names are upper-cased in the US locale to match the enum, e.g. prime looks up PRIME; a
    // name with no constant throws IllegalArgumentException from valueOf.
    int slot = KeyboardGroupDef.KeyboardType.valueOf(type.toUpperCase(Locale.US)).ordinal();
    int[] codes = keyboardCodes[slot];
    // Growing by one copy per child keeps the given order: two children of a type with defs a then
    // b give {a, b}.
    codes = codes == null ? new int[1] : Arrays.copyOf(codes, codes.length + 1);
    codes[codes.length - 1] = def;
    keyboardCodes[slot] = codes;
    // The flag is kept per type, so the last child of a type sets it for all of that type's
    // resources.
    enabled[slot] = attrs.getAttributeBooleanValue(null, "enabled", true);
  }

  public KeyboardGroupDef buildGroup() {
    return new KeyboardGroupDef(this);
  }

  // Lets the parser's checked exception reach the caller of the walk.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
