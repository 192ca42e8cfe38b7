/*
 * Reads XML attributes that may hold either a literal value or a template placeholder written as
 * $name$ or $name=default$. handleAttribute either passes a literal straight to an
 * AttributeWrapper, or files the wrapper under the placeholder name in mTemplateObjectMap and
 * optionally sets its default. When the template is later used, setTemplateItemValue or the string
 * form of parseAttributes looks up the wrappers by name and pushes the concrete value into each
 * one. resetTemplateBuilder brings every registered wrapper back to its default before the next
 * use. The typed wrapper subclasses convert raw text into a boolean, int, keycode, enum, resource
 * id, string, or an array of these.
 */
package com.google.android.apps.inputmethod.libs.framework.core.metadata;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.google.android.apps.inputmethod.libs.framework.core.EnumUtil;
import com.google.android.apps.inputmethod.libs.framework.core.KeyEventUtil;
import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;
import com.google.android.apps.inputmethod.libs.framework.core.XmlUtil;
import unnamed.Splitter;
import unnamed.Lists;
import unnamed.Maps;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * An abstract builder class that allows parsing the raw data from xml file.
 */
public abstract class AbstractTemplateBuilder {
  /** Identify templates */
  protected static final char TEMPLATE_IDENTIFIER_CHAR = '$';
  /**
   * Splits a placeholder's name from its default. It is passed to String.split, so it is read as a
   * regex; "=" has no special meaning there.
   */
  protected static final String ITEM_DEFAULT_VALUE_DELIMITER = "=";

  /**
   * Wraps a single attribute whose value may come from a template.
   */
  public interface AttributeWrapper {
    /** set default value */
    void setDefaultValue(Context context, String defValue, Splitter splitter)
        throws XmlPullParserException;

    /** read the value from xml and save it for later reuse */
    void readValueFromAttributeSet(Context context, AttributeSet attributeSet,
        int index, String rawString, Splitter splitter);

    /** reset the value back to the default one */
    void resetValue();
  }

  /**
   * Maps a template name to a raw List of AttributeWrapper. Several attributes can share one name,
   * and all of them then receive the same value.
   */
  protected Map mTemplateObjectMap;

  protected AbstractTemplateBuilder() {
    mTemplateObjectMap = Maps.newHashMap();
  }

  /**
   * Parses the template definition from the given parser.
   */
  public abstract void parseTemplate(SimpleXmlParser parser)
      throws IOException, XmlPullParserException;

  /** handle the attribute - either template definition or default attribute */
  protected void handleAttribute(Context context, AttributeSet attributeSet,
      int attributeResId, AttributeWrapper attributeWrapper,
      Splitter attributeSplitter) throws XmlPullParserException {
    // A null value is reported as a bad index rather than handed on, because a null raw string
    // tells the wrappers to fetch the value from the AttributeSet themselves.
    String attribute = attributeSet.getAttributeValue(attributeResId);
    if (null == attribute) {
      throw new NullPointerException("Invalid attribute index: "
          + Integer.toString(attributeResId));
    }
    // For example, "$key=SPACE$" files the wrapper under "key" with the default text "SPACE",
    // while "A" is converted and stored at once.
    if (isTemplateIdentifier(attribute)) {
      addTemplateWrapper(context, attributeWrapper, attribute,
          attributeSplitter);
    } else {
      attributeWrapper.readValueFromAttributeSet(context, attributeSet,
          attributeResId, attribute, attributeSplitter);
    }
  }

  /**
   * If this attribute is a template definition, the wrapper is added to the
   * list kept for its template name for later usage. If a default value is
   * given, it is passed to the wrapper.
   */
  private void addTemplateWrapper(Context context,
      AttributeWrapper attributeWrapper, String templateValue,
      Splitter attributeSplitter) throws XmlPullParserException {
    // Strips the two markers, so "$label=Ok$" becomes "label=Ok". isTemplateIdentifier ensures at
    // least three characters, so this substring is never empty.
    String str = templateValue.substring(1, templateValue.length() - 1);
    // split without a limit drops trailing empty parts. "label=" gives ["label"] and registers
    // with no default, "label=Ok" gives two parts, and "a=b=c" gives three parts and is rejected.
    String[] templateInfo = str.split(ITEM_DEFAULT_VALUE_DELIMITER);
    if (templateInfo.length > 2) {
      throw new XmlPullParserException(
          "Template format is not correct.");
    }
    // Wrappers are appended and never replaced, so a name used by several attributes collects all
    // of their wrappers.
    List list = (List) mTemplateObjectMap.get(templateInfo[0]);
    if (null == list) {
      list = Lists.newArrayList();
      mTemplateObjectMap.put(templateInfo[0], list);
    }
    list.add(attributeWrapper);
    // Every subclass here sets only mDefValue, so mValue keeps the constructor default until
    // resetValue or a later read copies the new default in.
    if (templateInfo.length == 2) {
      attributeWrapper.setDefaultValue(context, templateInfo[1],
          attributeSplitter);
    }
  }

  /**
   * A template definition is a string enclosed by two
   * TEMPLATE_IDENTIFIER_CHAR.
   */
  private boolean isTemplateIdentifier(String attribute) {
    // This holds the last index, not the length. "$" and "$$" are therefore treated as literals,
    // while "$a$" gives 2 > 1 and counts as a placeholder.
    int attributeLength = attribute.length() - 1;
    return (attributeLength > 1)
        && (attribute.charAt(0) == TEMPLATE_IDENTIFIER_CHAR)
        && (attribute.charAt(attributeLength) == TEMPLATE_IDENTIFIER_CHAR);
  }

  /**
   * Looks up the AttributeWrappers registered for the template name and lets
   * each of them read its value from @param attributeSet and store it.
   */
  protected void setTemplateItemValue(Context context,
      AttributeSet attributeSet, String templateName, int attributeResId,
      Splitter attributeSplitter) {
    // An unregistered name does nothing. Each wrapper gets a null raw string, so the string, enum,
    // keycode and array wrappers fetch the text from attributeSet at attributeResId. The boolean,
    // int and resource-id wrappers always read the set directly.
    List list = (List) mTemplateObjectMap.get(templateName);
    if (list != null) {
      Iterator iterator = list.iterator();
      while (iterator.hasNext()) {
        AttributeWrapper item = (AttributeWrapper) iterator.next();
        item.readValueFromAttributeSet(context, attributeSet, attributeResId,
            null, attributeSplitter);
      }
    }
  }

  /**
   * Gives the template item named by the attribute the attribute's value; returns whether the
   * template has an item of that name.
   */
  protected boolean parseAttributes(Context context, AttributeSet attributeSet, String name,
      int attributeResId, Splitter attributeSplitter) throws XmlPullParserException {
    // The values are pushed first. The result only reports whether the name was ever registered,
    // not whether any wrapper accepted the value.
    setTemplateItemValue(context, attributeSet, name, attributeResId, attributeSplitter);
    return mTemplateObjectMap.containsKey(name);
  }

  /**
   * Gives the template item {@code name} the value written as {@code value}, read as a default
   * in the template is; the defaults themselves are kept for the next reset.
   */
  protected void parseAttributes(Context context, String name, String value,
      Splitter attributeSplitter) throws XmlPullParserException {
    // Each wrapper parses the text through setDefaultValue, so the same conversions and checks
    // apply; resetValue then copies it into mValue, and the saved default is put back. Example: an
    // IntAttributeWrapper with default 5 given "7" ends with mValue 7 and mDefValue 5. Given "x",
    // the parse error is swallowed, so mValue becomes 5. Every entry is cast to
    // AbstractAttributeWrapper.
    List list = (List) mTemplateObjectMap.get(name);
    if (list != null) {
      for (Object item : list) {
        AbstractAttributeWrapper wrapper = (AbstractAttributeWrapper) item;
        Object defValue = wrapper.mDefValue;
        wrapper.setDefaultValue(context, value, attributeSplitter);
        wrapper.resetValue();
        wrapper.mDefValue = defValue;
      }
    }
  }

  /**
   * Resets every registered wrapper back to its default value.
   */
  public void resetTemplateBuilder() {
    // Only values are reset. The map keeps its registrations, so placeholders filed once stay
    // bound to the same wrappers across resets.
    Collection allAttrWrapers = mTemplateObjectMap.values();
    for (Iterator cardSetIter = allAttrWrapers.iterator(); cardSetIter
        .hasNext();) {
      for (Iterator cardIter = ((List) cardSetIter.next()).iterator();
          cardIter.hasNext();) {
        Object obj = cardIter.next();
        ((AttributeWrapper) obj).resetValue();
      }
    }
  }

  /**
   * An abstract class for AttributeWrapper. An internal data mDefValue is read
   * from the XML file during parsing and the mValue is the real value used for
   * creating view.
   */
  public static abstract class AbstractAttributeWrapper implements
      AttributeWrapper {
    /**
     * The fallback that resetValue restores and that the readers use when conversion gives
     * nothing; setDefaultValue replaces it.
     */
    protected Object mDefValue;
    /**
     * Starts equal to mDefValue, so getValue returns the default before any read.
     */
    protected Object mValue;

    public AbstractAttributeWrapper(Object defValue) {
      mDefValue = defValue;
      mValue = mDefValue;
    }

    @Override
    public void resetValue() {
      mValue = mDefValue;
    }

    /**
     * Returns Object, which callers cast to the subclass's type. It is null for wrappers built
     * from a class alone until a default or value is set.
     */
    public Object getValue() {
      return mValue;
    }
  }

  /**
   * AttributeWrapper for boolean values.
   */
  public static class BooleanAttributeWrapper
      extends AbstractAttributeWrapper {

    public BooleanAttributeWrapper(Boolean defValue) {
      super(defValue);
    }

    @Override
    public void setDefaultValue(Context context, String defValue,
        Splitter attributeSplitter) {
      // Boolean.valueOf gives true only for "true" in any case; any other text gives false without
      // an error.
      this.mDefValue = Boolean.valueOf(defValue);
    }

    @Override
    public void readValueFromAttributeSet(Context context,
        AttributeSet attributeSet, int attributeResId,
        String attribute, Splitter attributeSplitter) {
      // Unboxes mDefValue, so this wrapper needs a non-null default. The raw string argument is
      // ignored, and the value always comes from the set at attributeResId.
      mValue = attributeSet.getAttributeBooleanValue(attributeResId,
          ((Boolean)mDefValue).booleanValue());
    }
  }

  /**
   * AttributeWrapper for enum arrays.
   */
  public static class EnumArrayAttributeWrapper extends
      AbstractAttributeWrapper {
    /**
     * Set from the first element of a non-empty default array or from the given class; it stays
     * unset for an empty default array.
     */
    private Class enumClass;

    public EnumArrayAttributeWrapper(Enum[] defValue) {
      super(defValue);
      if (defValue == null) {
        throw new NullPointerException("Default value cannot be null.");
      }
      if (defValue.length > 0) {
        // getDeclaringClass rather than getClass, so constants that have their own bodies still
        // give the enum type.
        enumClass = defValue[0].getDeclaringClass();
      }
    }

    public EnumArrayAttributeWrapper(Class clazz) {
      super(null);
      if (clazz == null) {
        throw new NullPointerException("Enum class cannot be null.");
      }
      enumClass = clazz;
    }

    @Override
    public void setDefaultValue(Context context, String defValue,
        Splitter attributeSplitter) {
      mDefValue = XmlUtil.splitToEnumArray(defValue, attributeSplitter,
          enumClass);
    }

    @Override
    public void readValueFromAttributeSet(Context context,
        AttributeSet attributeSet, int attributeResId, String attribute,
        Splitter attributeSplitter) {
      // Null means the call came from setTemplateItemValue, so the text is read here.
      // handleAttribute passes the text it already read.
      if (null == attribute) {
        attribute = attributeSet.getAttributeValue(attributeResId);
      }
      mValue = XmlUtil.splitToEnumArray(attribute, attributeSplitter,
          enumClass);
      // Only a null result falls back to the default; which inputs give null depends on XmlUtil.
      if (null == mValue) {
        mValue = mDefValue;
      }
    }
  }

  /**
   * Holds one enum constant parsed by name through EnumUtil, with the enum type taken from the
   * default constant or from the given class.
   */
  public static class EnumAttributeWrapper extends AbstractAttributeWrapper {
    private Class enumClass;

    public EnumAttributeWrapper(Enum defValue) {
      super(defValue);
      if (defValue == null) {
        throw new NullPointerException("Default value cannot be null.");
      }
      enumClass = defValue.getDeclaringClass();
    }

    public EnumAttributeWrapper(Class clazz) {
      super(null);
      if (clazz == null) {
        throw new NullPointerException("Enum class cannot be null.");
      }
      enumClass = clazz;
    }

    @Override
    public void setDefaultValue(Context context, String defValue,
        Splitter attributeSplitter) {
      mDefValue = EnumUtil.valueOf(defValue, enumClass);
    }

    @Override
    public void readValueFromAttributeSet(Context context,
        AttributeSet attributeSet, int attributeResId, String attribute,
        Splitter attributeSplitter) {
      if (null == attribute) {
        attribute = attributeSet.getAttributeValue(attributeResId);
      }
      // A null from EnumUtil keeps the default instead of storing null.
      mValue = EnumUtil.valueOf(attribute, enumClass);
      if (null == mValue) {
        mValue = mDefValue;
      }
    }
  }

  /**
   * Holds an Integer. The default must be non-null because readValueFromAttributeSet unboxes it.
   */
  public static class IntAttributeWrapper extends AbstractAttributeWrapper {
    public IntAttributeWrapper(Integer defValue) {
      super(defValue);
    }

    @Override
    public void setDefaultValue(Context context, String defValue,
        Splitter attributeSplitter) {
      try {
        // Parses decimal text only. Text such as "abc" throws, the exception is ignored, and the
        // previous default is kept.
        mDefValue = Integer.valueOf(defValue);
      } catch (NumberFormatException nfe) {
      }
    }

    @Override
    public void readValueFromAttributeSet(Context context,
        AttributeSet attributeSet, int attributeResId,
        String attribute, Splitter attributeSplitter) {
      // The AttributeSet returns the given default when the attribute is absent. The raw string
      // argument is ignored here too.
      mValue = attributeSet.getAttributeIntValue(attributeResId,
          ((Integer)mDefValue).intValue());
    }
  }

  /**
   * AttributeWrapper for keycode arrays.
   */
  public static class KeycodeArrayAttributeWrapper extends
      AbstractAttributeWrapper {

    public KeycodeArrayAttributeWrapper(int[] defValue) {
      super(defValue);
    }

    @Override
    public void setDefaultValue(Context context, String defValue,
        Splitter attributeSplitter) {
      // Whatever the split returns, null included, becomes the new fallback.
      mDefValue = XmlUtil.splitToKeycodeArray(defValue, attributeSplitter);
    }

    @Override
    public void readValueFromAttributeSet(Context context,
        AttributeSet attributeSet, int attributeResId, String attribute,
        Splitter attributeSplitter) {
      if (null == attribute) {
        attribute = attributeSet.getAttributeValue(attributeResId);
      }
      // A null split result falls back to the default.
      mValue = XmlUtil.splitToKeycodeArray(attribute, attributeSplitter);
      if (null == mValue) {
        mValue = mDefValue;
      }
    }
  }

  /** AttributeWrapper for a single keycode */
  public static class KeycodeAttributeWrapper extends IntAttributeWrapper {

    public KeycodeAttributeWrapper(Integer defValue) {
      super(defValue);
    }

    @Override
    public void setDefaultValue(Context context, String defValue,
        Splitter attributeSplitter) {
      // Unlike the parent, a key name is expected rather than a number. There is no zero check
      // here, so whatever keyCodeFromName returns becomes the default.
      mDefValue = Integer.valueOf(KeyEventUtil.keyCodeFromName(defValue));
    }

    @Override
    public void readValueFromAttributeSet(Context context,
        AttributeSet attributeSet, int attributeResId, String attribute,
        Splitter attributeSplitter) {
      if (null == attribute) {
        attribute = attributeSet.getAttributeValue(attributeResId);
      }
      mValue = Integer.valueOf(KeyEventUtil.keyCodeFromName(attribute));
      // A keycode of 0 means the name could not be resolved.
      if (((Integer)mValue).intValue() == 0) {
        mValue = mDefValue;
      }
    }
  }

  /**
   * AttributeWrapper for resource ID arrays.
   */
  public static class ResourceIdArrayAttributeWrapper extends
      AbstractAttributeWrapper {
    public ResourceIdArrayAttributeWrapper(int[] defValue) {
      super(defValue);
    }

    @Override
    public void setDefaultValue(Context context, String defValue,
        Splitter attributeSplitter) {
      mDefValue = XmlUtil.splitToResourceIdArray(context, defValue,
          attributeSplitter);
    }

    @Override
    public void readValueFromAttributeSet(Context context,
        AttributeSet attributeSet, int attributeResId, String attribute,
        Splitter attributeSplitter) {
      if (attribute == null) {
        attribute = attributeSet.getAttributeValue(attributeResId);
      }
      mValue = XmlUtil.splitToResourceIdArray(context, attribute,
          attributeSplitter);
      if (mValue == null) {
        mValue = mDefValue;
      }
    }
  }

  /**
   * AttributeWrapper for a single resource ID.
   */
  public static class ResourceIdAttributeWrapper
      extends AbstractAttributeWrapper {
    public ResourceIdAttributeWrapper(Integer defValue) {
      super(defValue);
    }

    @Override
    public void setDefaultValue(Context context, String defValue,
        Splitter attributeSplitter) throws XmlPullParserException {
      // Only text starting with "@" is accepted. Resources.getIdentifier returns 0 when nothing
      // matches, and that 0 becomes the default.
      if (!defValue.startsWith("@")) {
        throw new XmlPullParserException(
            "The format of default value in template is incorrect");
      }
      mDefValue = context.getResources().getIdentifier(defValue, null,
          context.getPackageName());
    }

    @Override
    public void readValueFromAttributeSet(Context context,
        AttributeSet attributeSet, int attributeResId, String attribute,
        Splitter attributeSplitter) {
      // getAttributeResourceValue returns the given default when the attribute is not a resource
      // reference. The raw string argument is ignored.
      mValue = attributeSet.getAttributeResourceValue(attributeResId,
          ((Integer)mDefValue).intValue());
    }
  }

  /**
   * AttributeWrapper for string arrays, split with the given splitter.
   */
  public static class StringArrayAttributeWrapper extends
      AbstractAttributeWrapper {
    public StringArrayAttributeWrapper(String[] stringArray) {
      super(stringArray);
    }

    @Override
    public void setDefaultValue(Context context, String defValue,
        Splitter attributeSplitter) {
      // Stored even if the split yields null, so a later empty read can fall back to null.
      mDefValue = XmlUtil.splitToStringArray(defValue, attributeSplitter);
    }

    @Override
    public void readValueFromAttributeSet(Context context,
        AttributeSet attributeSet, int attributeResId, String attribute,
        Splitter attributeSplitter) {
      if (null == attribute) {
        attribute = attributeSet.getAttributeValue(attributeResId);
      }
      // A null split result falls back to the default.
      mValue = XmlUtil.splitToStringArray(attribute, attributeSplitter);
      if (null == mValue) {
        mValue = mDefValue;
      }
    }
  }

  /**
   * AttributeWrapper for a string.
   */
  public static class StringAttributeWrapper extends AbstractAttributeWrapper {
    public StringAttributeWrapper(String defValue) {
      super(defValue);
    }

    @Override
    public void setDefaultValue(Context context, String defValue,
        Splitter attributeSplitter) {
      // Stored exactly as written, with no trimming or conversion.
      mDefValue = defValue;
    }

    @Override
    public void readValueFromAttributeSet(Context context,
        AttributeSet attributeSet, int attributeResId, String attribute,
        Splitter attributeSplitter) {
      mValue = attribute;
      if (null == attribute) {
        mValue = attributeSet.getAttributeValue(attributeResId);
      }
      // An empty string also falls back, so "" and a missing attribute both give the default,
      // unlike the array wrappers, which fall back only on null.
      if (TextUtils.isEmpty((CharSequence)mValue)) {
        mValue = mDefValue;
      }
    }
  }
}
