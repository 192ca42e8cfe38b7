/*
 * Holds one keyboard view. The Builder reads a <keyboard_view> node's attributes, merges a
 * repeated node for the same view, and treats each child element as a key mapping for its
 * KeyMappingDef.Builder. Building copies the fields and builds the key mapping. Parceling writes
 * type, id, layout, direction, the two flags, the handler names and then the key mapping through a
 * writer supplied by the keyboard, and the Parcel constructor reads them back in that order.
 */
package com.google.android.apps.inputmethod.libs.framework.core.metadata;

import android.os.Parcel;
import android.util.AttributeSet;

import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;

import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Definition of one view of a keyboard: which layout is inflated for it, where it shows, which
 * motion-event handlers it gets and how its soft keys map to key views in each state.
 */
public final class KeyboardViewDef {

  /** Where a keyboard view is shown. */
  public enum Type {
    HEADER,
    BODY,
    FLOATING_CANDIDATES,
  }

  /** The layout direction a keyboard view is given when it is created. */
  public enum LayoutDirection {
    LTR,
    RTL,
    INHERIT,
    LOCALE,
  }

  public final Type type;
  /** Identifies the view among those of its type; the default view has R.id.default_keyboard_view. */
  public final int id;
  public final int layoutResId;
  /**
   * null when no node gives a layout_direction.
   */
  public final LayoutDirection layoutDirection;
  public final boolean scaleHeight;
  public final boolean alwaysShow;
  /** Class names of the motion-event handlers created for the view, in order. */
  public final String[] motionEventHandlerClassNames;
  public final KeyMappingDef keyMapping;

  KeyboardViewDef(Builder builder) {
    type = builder.type;
    id = builder.id;
    layoutResId = builder.layoutResId;
    layoutDirection = builder.layoutDirection;
    scaleHeight = builder.scaleHeight;
    alwaysShow = builder.alwaysShow;
    // The builder's array is shared, not copied.
    motionEventHandlerClassNames = builder.motionEventHandlerClassNames;
    // Built here, after all key mapping children have been parsed into the builder.
    keyMapping = builder.keyMappingBuilder.buildKeyMappingDef();
  }

  /**
   * Reads in the order writeToParcel writes; the creator maps stored indexes back to soft keys
   * that KeyboardDef has already read.
   */
  KeyboardViewDef(Parcel in, KeyMappingDef.KeyMappingCreator keyMappingCreator) {
    type = (Type) ParcelUtil.readEnum(in, Type.values());
    id = in.readInt();
    layoutResId = in.readInt();
    layoutDirection = (LayoutDirection) ParcelUtil.readEnum(in, LayoutDirection.values());
    scaleHeight = ParcelUtil.readBoolean(in);
    alwaysShow = ParcelUtil.readBoolean(in);
    motionEventHandlerClassNames = in.createStringArray();
    keyMapping = keyMappingCreator.readKeyMapping(in);
  }

  void writeToParcel(Parcel out, KeyMappingDef.KeyMappingWriter keyMappingWriter, int flags) {
    ParcelUtil.writeEnum(out, type);
    out.writeInt(id);
    out.writeInt(layoutResId);
    ParcelUtil.writeEnum(out, layoutDirection);
    ParcelUtil.writeBoolean(out, scaleHeight);
    ParcelUtil.writeBoolean(out, alwaysShow);
    out.writeStringArray(motionEventHandlerClassNames);
    keyMappingWriter.writeKeyMapping(out, keyMapping, flags);
  }

  /** Builds a view definition from a {@code <keyboard_view>} node and its key mappings. */
  static final class Builder implements SimpleXmlParser.INodeHandler {
    /**
     * BODY unless the type attribute says otherwise.
     */
    Type type = Type.BODY;
    int id;
    int layoutResId;
    LayoutDirection layoutDirection;
    boolean scaleHeight;
    boolean alwaysShow;
    /**
     * Empty rather than null, so mergeAttributes can test its length.
     */
    String[] motionEventHandlerClassNames = new String[0];
    KeyMappingDef.Builder keyMappingBuilder;

    /** Reads the attributes of the current {@code <keyboard_view>} node. */
    static Builder readAttributes(SimpleXmlParser parser, int defaultId, boolean interned)
        throws XmlPullParserException {
      Builder builder = new Builder();
      builder.id = defaultId;
      builder.keyMappingBuilder = new KeyMappingDef.Builder(interned);
      AttributeSet attrs = parser.getAttributeSet();
      for (int i = 0; i < attrs.getAttributeCount(); i++) {
        String name = attrs.getAttributeName(i);
        String value = attrs.getAttributeValue(i);
        if ("type".equals(name)) {
          // Uppercased with Locale.US so that "header" matches HEADER; an unknown name throws
          // IllegalArgumentException.
          builder.type = Type.valueOf(value.toUpperCase(Locale.US));
        } else if ("id".equals(name)) {
          // A value that is not a resource reference keeps defaultId.
          builder.id = attrs.getAttributeResourceValue(i, defaultId);
        } else if ("layout".equals(name)) {
          builder.layoutResId = attrs.getAttributeResourceValue(i, 0);
        } else if ("layout_direction".equals(name)) {
          builder.layoutDirection = LayoutDirection.valueOf(value.toUpperCase(Locale.US));
        } else if ("scale_height".equals(name)) {
          builder.scaleHeight = attrs.getAttributeBooleanValue(i, false);
        } else if ("always_show".equals(name)) {
          builder.alwaysShow = attrs.getAttributeBooleanValue(i, false);
        } else if ("motion_event_handlers".equals(name)) {
          // Trims the ends, then splits on commas with any whitespace around them, e.g. " a , b "
          // gives {"a", "b"}.
          builder.motionEventHandlerClassNames = value.trim().split("\\s*,\\s*");
        } else {
          throw parser.createException("Unexpected attribute: " + name);
        }
      }
      // The check runs before merging, so even a repeated node that only adds key mappings must
      // name a layout.
      if (builder.layoutResId == 0) {
        throw parser.createException("keyboard_view needs a layout");
      }
      return builder;
    }

    /** Takes the attributes a later definition of the same view gives. */
    void mergeAttributes(Builder other) {
      // The layout always takes the later value, which is nonzero since readAttributes rejects 0.
      // The direction and handler names change only when the later node sets them, and the flags
      // can turn on but never off.
      layoutResId = other.layoutResId;
      if (other.layoutDirection != null) {
        layoutDirection = other.layoutDirection;
      }
      scaleHeight |= other.scaleHeight;
      alwaysShow |= other.alwaysShow;
      if (other.motionEventHandlerClassNames.length > 0) {
        motionEventHandlerClassNames = other.motionEventHandlerClassNames;
      }
    }

    /** Each child is a key mapping ({@code <key_mapping>}, {@code <keygroup_mapping>} ...). */
    @Override
    public void handleNode(SimpleXmlParser parser) {
      // Every child, whatever its name, is passed to the key mapping builder, which decides how to
      // read it.
      keyMappingBuilder.parseXml(parser);
    }

    KeyboardViewDef build() {
      return new KeyboardViewDef(this);
    }
  }
}
