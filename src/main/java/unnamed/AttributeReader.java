/*
 * Resolves XML attribute values for views and definitions, turning literals or resource references
 * into strings, numbers, colors, ids and enum lists. Every typed getter goes through
 * readAttribute, which prefers the attribute's resource value and falls back to its raw text. The
 * getter then parses that text and returns the default on null or on a parse failure. List readers
 * split text with split, by comma by default, and resolve each item through referencedId. The get
 * and read methods that take the same parameters are aliases of each other.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.google.android.apps.inputmethod.libs.framework.core.KeyEventUtil;
import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the un-namespaced attributes of the app's views and XML definitions. A value is either
 * written out ({@code row_count="4"}) or a resource reference ({@code value="@string/x"}), which
 * is resolved; list values are split with the given splitter (by commas when none is given), and
 * each item may again be a reference.
 */
public final class AttributeReader {
  /**
   * A shared default splitter, used by split whenever a caller passes null.
   */
  private static final Splitter COMMA = Splitter.on(",");

  private AttributeReader() {}

  /**
   * Checks that the parser is on a {@code <name>} start tag; at the start of a document it first
   * moves to the root tag.
   */
  public static void expectElement(SimpleXmlParser parser, String name)
      throws XmlPullParserException {
    XmlResourceParser xml = parser.getParser();
    try {
      // The parser advances only at document start. A parser already inside the document is
      // checked where it stands, so a nested tag can be checked without moving past it.
      if (xml.getEventType() == XmlPullParser.START_DOCUMENT) {
        xml.nextTag();
      }
    } catch (IOException e) {
      // An I/O failure while advancing is reported as a parse error from the same parser.
      throw parser.error(e.toString());
    }
    // Both the event type and the name are checked, so an end tag with the right name still fails.
    if (xml.getEventType() != XmlPullParser.START_TAG || !name.equals(xml.getName())) {
      throw parser.error("Expected <" + name + "> but found " + xml.getName());
    }
  }

  /** Same as {@link #expectElement}, for callers that do not declare the exception. */
  public static void expectTag(SimpleXmlParser parser, String name) {
    try {
      expectElement(parser, name);
    } catch (XmlPullParserException e) {
      // rethrow lets the checked exception escape unchanged although this method declares none.
      // The outer throw is never reached, because rethrow always throws.
      throw AttributeReader.<RuntimeException>rethrow(e);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /** Throws IllegalArgumentException if a list value has a missing item. */
  public static void checkValues(String[] values) {
    for (String value : values) {
      if (value == null) {
        throw new IllegalArgumentException("Missing item in a list value");
      }
    }
  }

  /** A label written in a definition, as given. */
  public static String getString(String value) {
    return value;
  }

  /** The text of attribute {@code index}, or of the resource it refers to. */
  public static String readString(Context context, AttributeSet attrs, int index) {
    // A resource value of 0 means the attribute is a literal, so its raw text is returned. Any
    // other id is resolved to that resource's text.
    int resId = attrs.getAttributeResourceValue(index, 0);
    return resId != 0 ? resourceText(context, resId) : attrs.getAttributeValue(index);
  }

  /** The text of attribute {@code name}, or of the resource it refers to; null if absent. */
  public static String readAttribute(
      Context context, AttributeSet attrs, String namespace, String name) {
    // A null attribute set gives null, which every typed getter turns into its default.
    if (attrs == null) {
      return null;
    }
    int resId = attrs.getAttributeResourceValue(namespace, name, 0);
    return resId != 0 ? resourceText(context, resId) : attrs.getAttributeValue(namespace, name);
  }

  public static String getString(
      Context context, AttributeSet attrs, String namespace, String name) {
    return readAttribute(context, attrs, namespace, name);
  }

  public static String readString(
      Context context, AttributeSet attrs, String namespace, String name) {
    return readAttribute(context, attrs, namespace, name);
  }

  public static int getInt(
      Context context, AttributeSet attrs, String namespace, String name, int defaultValue) {
    String text = readAttribute(context, attrs, namespace, name);
    try {
      // Integer.decode accepts decimal, 0x or # hex, and a leading 0 as octal: "0x10" gives 16 and
      // "010" gives 8. Text that fails to decode falls back to the default, just as a missing
      // attribute does.
      return text == null ? defaultValue : Integer.decode(text.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static int readInt(
      Context context, AttributeSet attrs, String namespace, String name, int defaultValue) {
    return getInt(context, attrs, namespace, name, defaultValue);
  }

  public static float getFloat(
      Context context, AttributeSet attrs, String namespace, String name, float defaultValue) {
    String text = readAttribute(context, attrs, namespace, name);
    try {
      // Malformed text gives the default instead of throwing.
      return text == null ? defaultValue : Float.parseFloat(text.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static float readFloat(
      Context context, AttributeSet attrs, String namespace, String name, float defaultValue) {
    return getFloat(context, attrs, namespace, name, defaultValue);
  }

  /** A color written as {@code #RRGGBB} or {@code #AARRGGBB}, or a color resource. */
  public static int readColor(
      Context context, AttributeSet attrs, String namespace, String name, int defaultValue) {
    String text = readAttribute(context, attrs, namespace, name);
    try {
      // Color.parseColor throws IllegalArgumentException on text it cannot parse, and that is
      // caught to return the default. A color resource arrives here as its coerced text, in the
      // #aarrggbb form.
      return text == null ? defaultValue : Color.parseColor(text.trim());
    } catch (IllegalArgumentException e) {
      return defaultValue;
    }
  }

  public static int getResourceId(
      Context context, AttributeSet attrs, String namespace, String name, int defaultValue) {
    // Returns the referenced id itself without resolving it. A literal or missing attribute gives
    // defaultValue.
    return attrs == null ? defaultValue
        : attrs.getAttributeResourceValue(namespace, name, defaultValue);
  }

  public static int getIcon(
      Context context, AttributeSet attrs, String namespace, String name, int defaultValue) {
    return getResourceId(context, attrs, namespace, name, defaultValue);
  }

  /** Resource ids listed in attribute {@code name}, e.g. {@code "@id/a,@id/b"} or an @array. */
  public static int[] getIntArray(Context context, AttributeSet attrs, String namespace,
      String name, Splitter splitter) {
    // Both the resource id and the raw text are passed so readIds can choose: a reference wins,
    // otherwise each listed item is resolved.
    return attrs == null ? new int[0] : readIds(context,
        attrs.getAttributeResourceValue(namespace, name, 0),
        attrs.getAttributeValue(namespace, name), splitter);
  }

  /** Icon resources listed in attribute {@code index}. */
  public static int[] readIcons(
      Context context, AttributeSet attrs, int index, Splitter splitter) {
    return readIds(context, attrs.getAttributeResourceValue(index, 0),
        attrs.getAttributeValue(index), splitter);
  }

  /** The items of a list attribute, each resolved to text; an @array gives its strings. */
  public static String[] readValues(
      Context context, AttributeSet attrs, int index, Splitter splitter) {
    // An @array reference yields its whole string array at once. Any other attribute falls through
    // to splitting its text, and items that are references are resolved one by one.
    int resId = attrs.getAttributeResourceValue(index, 0);
    Resources res = context.getResources();
    if (resId != 0 && "array".equals(res.getResourceTypeName(resId))) {
      return res.getStringArray(resId);
    }
    List<String> values = new ArrayList<String>();
    for (String item : split(attrs.getAttributeValue(index), splitter)) {
      int itemId = referencedId(context, item);
      // Items that are not references (id 0) are kept exactly as split.
      values.add(itemId != 0 ? resourceText(context, itemId) : item);
    }
    return values.toArray(new String[values.size()]);
  }

  /** Key codes listed by name (e.g. "SPACE", "KEYCODE_DEL") or number, or an @array of ints. */
  public static int[] readKeyCodes(
      Context context, AttributeSet attrs, int index, Splitter splitter) {
    int resId = attrs.getAttributeResourceValue(index, 0);
    // Any nonzero reference is read as an int array, without checking its resource type.
    if (resId != 0) {
      return context.getResources().getIntArray(resId);
    }
    List<String> names = split(attrs.getAttributeValue(index), splitter);
    int[] codes = new int[names.size()];
    for (int i = 0; i < codes.length; i++) {
      // Each name or number is mapped by KeyEventUtil.keyCodeFromName, in list order.
      codes[i] = KeyEventUtil.keyCodeFromName(names.get(i));
    }
    return codes;
  }

  /** The constants of {@code type} named in a list, in any case, e.g. "decode,commit". */
  @SuppressWarnings("unchecked")
  public static <E extends Enum<E>> E[] parseObjects(
      String text, Splitter splitter, Class<E> type) {
    List<String> names = split(text, splitter);
    // Array.newInstance creates a real array of type E, so the unchecked cast holds at run time.
    E[] values = (E[]) Array.newInstance(type, names.size());
    for (int i = 0; i < values.length; i++) {
      values[i] = Enums.parse(names.get(i), type);
    }
    return values;
  }

  private static List<String> split(String text, Splitter splitter) {
    List<String> items = new ArrayList<String>();
    // Null or empty text gives an empty list, so callers get zero-length arrays rather than one
    // empty item.
    if (text != null && text.length() > 0) {
      for (String item : (splitter != null ? splitter : COMMA).split(text)) {
        items.add(item);
      }
    }
    return items;
  }

  private static int[] readIds(Context context, int resId, String text, Splitter splitter) {
    if (resId != 0) {
      // A single reference that is not an array becomes a one-element array of that id.
      if (!"array".equals(context.getResources().getResourceTypeName(resId))) {
        return new int[] {resId};
      }
      // TypedArray entries that are not references give 0. The typed array is recycled after it is
      // read.
      TypedArray array = context.getResources().obtainTypedArray(resId);
      int[] ids = new int[array.length()];
      for (int i = 0; i < ids.length; i++) {
        ids[i] = array.getResourceId(i, 0);
      }
      array.recycle();
      return ids;
    }
    List<String> items = split(text, splitter);
    int[] ids = new int[items.size()];
    for (int i = 0; i < ids.length; i++) {
      // Literal items resolve to 0, so each position is kept and a non-reference marks its slot
      // with 0.
      ids[i] = referencedId(context, items.get(i));
    }
    return ids;
  }

  /** The id an item such as "@string/ok" or "@2131165184" refers to; 0 if it is no reference. */
  private static int referencedId(Context context, String item) {
    String ref = item.trim();
    // A lone "@", or any item not starting with "@", is not a reference.
    if (ref.length() < 2 || ref.charAt(0) != '@') {
      return 0;
    }
    ref = ref.substring(1);
    // A digit after "@" marks a numeric id, decoded directly by Integer.decode. Malformed digits
    // throw NumberFormatException to the caller.
    if (Character.isDigit(ref.charAt(0))) {
      return Integer.decode(ref);
    }
    // Otherwise the "type/name" text is looked up in the app's package; getIdentifier returns 0
    // when nothing matches.
    return context.getResources().getIdentifier(ref, null, context.getPackageName());
  }

  private static String resourceText(Context context, int resId) {
    TypedValue value = new TypedValue();
    // Passing true follows a reference to another reference until a final value is reached.
    context.getResources().getValue(resId, value, true);
    // coerceToString renders values that are not strings as text, such as an integer resource as
    // its decimal digits. It returns null for types it cannot render.
    CharSequence text = value.coerceToString();
    return text == null ? null : text.toString();
  }
}
