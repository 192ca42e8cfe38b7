/*
 * Keeps access points by id in definition order; a Loader, bound to one registry, parses an XML
 * resource node by node, turning each node's attributes into an AccessPointInfo through a single
 * reused builder and storing it under its id.
 */
package unnamed;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The access points defined in the app's resources, by id; a later definition of an id replaces
 * the earlier one.
 */
public final class AccessPointRegistry {
  /**
   * Insertion-ordered, so getAccessPoints lists points as first defined; redefining an id replaces
   * the info but keeps the id's first position.
   */
  private final Map<String, AccessPointInfo> accessPoints = new LinkedHashMap<>();

  public Collection<AccessPointInfo> getAccessPoints() {
    // A live view of the map's values, so points loaded later appear in it too.
    return accessPoints.values();
  }

  public Loader newLoader() {
    return new Loader();
  }

  /**
   * Reads {@code <access_points>} of {@code <access_point id icon label content_description
   * keyboard_visibility selectable activatable mode keycode data>} into the registry.
   */
  public final class Loader implements SimpleXmlParser.INodeHandler {
    private final AccessPointBuilder builder = new AccessPointBuilder();

    public void loadFromResource(Context context, int xmlResId) {
      SimpleXmlParser parser = SimpleXmlParser.create(context, xmlResId);
      // A parse error is logged and stops the load; points read before it stay registered, and the
      // parser is closed either way.
      try {
        parser.parse(this);
      } catch (XmlPullParserException | IOException e) {
        Logger.error(e, "Failed to load access points %s",
            ClassLoaderUtils.getResourceName(context, xmlResId));
      } finally {
        parser.close();
      }
    }

    @Override
    public void handleNode(SimpleXmlParser parser) {
      Context context = parser.getContext();
      android.util.AttributeSet attrs = parser.getAttributeSet();
      // Resetting first keeps attributes from the previous node from leaking into a node that
      // omits them.
      builder.reset();
      builder.id = BitmapUtils.getStringAttribute(context, attrs, null, "id");
      builder.iconId = BitmapUtils.getResourceIdAttribute(context, attrs, null, "icon", 0);
      builder.label = BitmapUtils.getStringAttribute(context, attrs, null, "label");
      builder.contentDescription =
          BitmapUtils.getStringAttribute(context, attrs, null, "content_description");
      // keyboard_visibility defaults to true, unlike the other flags, so a point keeps the
      // keyboard shown unless it says otherwise.
      builder.keyboardVisibility =
          BitmapUtils.getBoolean(context, attrs, null, "keyboard_visibility", true);
      builder.selectable = BitmapUtils.getBoolean(context, attrs, null, "selectable", false);
      builder.activatable = BitmapUtils.getBoolean(context, attrs, null, "activatable", false);
      builder.mode = BitmapUtils.getInt(context, attrs, null, "mode", 0);
      builder.keyCode = BitmapUtils.getInt(context, attrs, null, "keycode", 0);
      builder.data = BitmapUtils.getStringAttribute(context, attrs, null, "data");
      accessPoints.put(builder.id, builder.build());
    }
  }
}
