package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.util.AttributeSet;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import unnamed.Splitter;

/**
 * Turns the text of XML attributes (and of template defaults) into values. Lists are split with
 * the given splitter, or by commas when none is given; a null text gives null.
 */
public final class XmlUtil {
  private static final Splitter COMMA = Splitter.on(",");

  private XmlUtil() {}

  private static List<String> split(String text, Splitter splitter) {
    if (text == null) {
      return null;
    }
    List<String> items = new ArrayList<String>();
    for (String item : (splitter != null ? splitter : COMMA).split(text)) {
      items.add(item);
    }
    return items;
  }

  public static String[] splitToStringArray(String text, Splitter splitter) {
    List<String> items = split(text, splitter);
    return items == null ? null : items.toArray(new String[items.size()]);
  }

  /** Key codes by name (see {@link KeyEventUtil#keyCodeFromName}) or number. */
  public static int[] splitToKeycodeArray(String text, Splitter splitter) {
    List<String> items = split(text, splitter);
    if (items == null) {
      return null;
    }
    int[] codes = new int[items.size()];
    for (int i = 0; i < codes.length; i++) {
      codes[i] = KeyEventUtil.keyCodeFromName(items.get(i).trim());
    }
    return codes;
  }

  /** Constants of the enum class named in any case; null if a name is unknown. */
  public static Object[] splitToEnumArray(String text, Splitter splitter, Class enumClass) {
    List<String> items = split(text, splitter);
    if (items == null) {
      return null;
    }
    Object[] values = (Object[]) Array.newInstance(enumClass, items.size());
    for (int i = 0; i < values.length; i++) {
      values[i] = EnumUtil.valueOf(items.get(i).trim(), enumClass);
      if (values[i] == null) {
        return null;
      }
    }
    return values;
  }

  /**
   * Resource references such as "@drawable/key" or, as compiled XML gives them, "@2131165184";
   * an item that is no reference gives 0.
   */
  public static int[] splitToResourceIdArray(Context context, String text, Splitter splitter) {
    List<String> items = split(text, splitter);
    if (items == null) {
      return null;
    }
    int[] ids = new int[items.size()];
    for (int i = 0; i < ids.length; i++) {
      String item = items.get(i).trim();
      if (item.length() > 1 && item.charAt(0) == '@') {
        item = item.substring(1);
        ids[i] = Character.isDigit(item.charAt(0)) ? Integer.parseInt(item)
            : context.getResources().getIdentifier(item, null, context.getPackageName());
      }
    }
    return ids;
  }

  /** A boolean attribute, written out or as a bool resource. */
  public static boolean getBooleanAttribute(Context context, AttributeSet attrs, String namespace,
      String name, boolean defaultValue) {
    int resId = attrs == null ? 0 : attrs.getAttributeResourceValue(namespace, name, 0);
    if (resId != 0) {
      return context.getResources().getBoolean(resId);
    }
    return attrs == null ? defaultValue
        : attrs.getAttributeBooleanValue(namespace, name, defaultValue);
  }
}
