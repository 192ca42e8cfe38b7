/*
 * Node handler for SimpleXmlParser that turns each page element into a TutorialPageData through
 * one shared builder and appends the pages to the activity's list in document order.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;
import com.google.android.apps.inputmethod.libs.framework.firstrun.TutorialActivity;

/**
 * Reads a tutorial resource, {@code <tutorial>} holding one {@code <page title="" text=""
 * image="@drawable/…"/>} per page (title and text: text or @string), into the activity's pages.
 */
public final class TutorialParseHandler implements SimpleXmlParser.INodeHandler {
  private final TutorialActivity activity;
  private final TutorialPageData.Builder builder;

  public TutorialParseHandler(TutorialActivity activity, TutorialPageData.Builder builder) {
    this.activity = activity;
    this.builder = builder;
  }

  @Override
  public void handleNode(SimpleXmlParser parser) {
    // Any other element stops the parse with an IllegalArgumentException that names it.
    if (!"page".equals(parser.getNodeName())) {
      throw new IllegalArgumentException("Unexpected tutorial node: " + parser.getNodeName());
    }
    Context context = parser.getContext();
    AttributeSet attrs = parser.getAttributeSet();
    // Title and text are read through AttributeReader with no namespace, and a missing image
    // attribute yields 0, meaning no picture. build clears the builder, so the next page starts
    // empty.
    activity.pages.add(builder
        .setTitle(AttributeReader.readAttribute(context, attrs, null, "title"))
        .setText(AttributeReader.readAttribute(context, attrs, null, "text"))
        .setImageResId(attrs.getAttributeResourceValue(null, "image", 0))
        .build());
  }
}
