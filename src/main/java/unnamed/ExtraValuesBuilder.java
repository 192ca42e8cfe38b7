/*
 * Collects the key/value pairs of one extra_values node into a sparse array keyed by resource id.
 * Each factory is handed out on a copy, so the builder can go on or be reset. parse checks the
 * element name, then parseNodes calls handleNode back for each child. handleNode cannot declare
 * checked exceptions, so parse errors leave it through sneakyThrow and reach parse's caller as
 * thrown.
 */
package unnamed;

import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;

import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads {@code <extra_values>} nodes into {@link ExtraValuesFactory} values. Each child is
 * {@code <value key="@string/..." value="..."/>}: the key is a resource reference, and the value
 * is plain text or a resource reference, which is resolved to its text.
 */
public final class ExtraValuesBuilder implements SimpleXmlParser.INodeHandler {

  /**
   * reset replaces this array rather than clearing it. A second parse without reset adds to the
   * values already here.
   */
  private SparseArray<CharSequence> values = new SparseArray<CharSequence>();

  public ExtraValuesBuilder reset() {
    values = new SparseArray<CharSequence>();
    return this;
  }

  public ExtraValuesBuilder resetBuilder() {
    return reset();
  }

  /** Adds the values of the {@code <extra_values>} node the parser is on. */
  public ExtraValuesBuilder parse(SimpleXmlParser parser) throws XmlPullParserException {
    AttributeReader.expectElement(parser, "extra_values");
    parser.parseNodes(this);
    return this;
  }

  @Override
  public void handleNode(SimpleXmlParser parser) {
    try {
      if (!"value".equals(parser.getNodeName())) {
        throw parser.createException("Unexpected xml node:" + parser.getNodeName());
      }
      AttributeSet attributes = parser.getAttributes();
      // getAttributeResourceValue gives 0 for no resource, so 0 here also marks a missing or
      // non-reference key.
      int key = 0;
      CharSequence value = null;
      for (int i = 0, count = attributes.getAttributeCount(); i < count; ++i) {
        String attribute = attributes.getAttributeName(i);
        if ("key".equals(attribute)) {
          key = attributes.getAttributeResourceValue(i, 0);
        } else if ("value".equals(attribute)) {
          // A reference such as @string/x gives a nonzero id and is resolved through the resources
          // with references followed; plain text gives 0 and is kept as written.
          int resId = attributes.getAttributeResourceValue(i, 0);
          if (resId != 0) {
            Resources resources = parser.getContext().getResources();
            TypedValue typedValue = new TypedValue();
            resources.getValue(resId, typedValue, true);
            value = typedValue.coerceToString();
          } else {
            value = attributes.getAttributeValue(i);
          }
        } else {
          throw parser.createException("Unexpected attribute: " + attribute);
        }
      }
      // Checked after all attributes, so attribute order does not matter. A missing value
      // attribute leaves value null, and that null is stored.
      if (key == 0) {
        throw parser.createException("A value needs a resource key.");
      }
      // A repeated key overwrites the earlier value.
      values.put(key, value);
    } catch (Throwable e) {
      // Any Throwable, including the XmlPullParserException from createException, is rethrown as
      // is, without wrapping.
      throw ExtraValuesBuilder.<RuntimeException>sneakyThrow(e);
    }
  }

  public ExtraValuesFactory createExtraValues() {
    // The copy keeps later puts into this builder out of factories already made.
    return new ExtraValuesFactory(values.clone());
  }

  public ExtraValuesFactory buildExtraValues() {
    return createExtraValues();
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
