/*
 * Metadata of a downloadable data package, filled from a data_package XML element by the nested
 * Builder. Builder.parse reads the element's attributes, then readChildren hands each child to
 * handleNode, which feeds extra_values blocks to a reused extras parser. Extra values are created
 * only after the children are read. build() then runs the constructor, which rejects a missing
 * package id or empty consumers. equals and hashCode use only package id, version, language,
 * country, type, consumers and depends; display name, update checker and extra values play no
 * part.
 */
package com.google.android.apps.inputmethod.libs.dataservice.download;

import android.util.AttributeSet;
import android.util.Xml;

import com.google.android.apps.inputmethod.libs.experiments.UrgentSignalsProcessor;
import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.IBuilder;
import unnamed.Splitter;

import java.util.Arrays;

import org.xmlpull.v1.XmlPullParserException;

import unnamed.BitmapUtils;
import unnamed.CharFilter;
import unnamed.ExtraValuesBuilder;
import unnamed.ExtraValuesFactory;
import unnamed.SplitterStrategy;

/**
 * DataPackageDef defines the metadata of a data package.
 */
public class DataPackageDef {

  /**
   * Package application identifier.
   */
  public final String packageAppId;

  /**
   * Display name resource id.
   */
  public final int displayNameResId;

  /**
   * Language code.
   */
  public final String lang;

  /**
   * Country code.
   */
  public final String country;

  /**
   * Type identifier.
   */
  private String type;

  /**
   * Package version.
   */
  public final DataPackageVersion version;

  /**
   * Identifiers of all engines that depends on this package. Required, will cause
   * exception if not set.
   */
  public final String[] consumers;

  /**
   * IDs of the packages this package depends.
   */
  private String[] depends;

  /**
   * Name of the update checker.
   */
  public final String updateChecker;

  /**
   * Extra values defined with this package.
   */
  public final ExtraValuesFactory extraValues;

  /**
   * Fails fast on required fields: a null packageAppId throws NullPointerException, and a null or
   * empty consumers array throws RuntimeException. Both arrays are kept as the same references the
   * builder held.
   */
  DataPackageDef(Builder builder) {
    if (builder.packageAppId == null) {
      throw new NullPointerException("PackageAppId can not be null!");
    }
    if (builder.consumers == null || builder.consumers.length == 0) {
      throw new RuntimeException("EngineIds can not be empty!");
    }
    this.packageAppId = builder.packageAppId;
    this.version = builder.version;
    this.displayNameResId = builder.displayNameResId;
    this.lang = builder.lang;
    this.country = builder.country;
    this.type = builder.type;
    this.consumers = builder.consumers;
    this.depends = builder.depends;
    this.updateChecker = builder.updateChecker;
    this.extraValues = builder.extraValues;
  }

  /**
   * Returns major version, or 0 if not available.
   */
  public final int getMajorVersion() {
    // Takes the first parsed component; e.g. version "3.1.7" gives 3. A null version, or one whose
    // first component was not numeric, gives 0.
    return version != null && version.componentCount > 0 ? version.components[0] : 0;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    DataPackageDef o = (DataPackageDef) obj;
    // Versions are compared with DataPackageVersion.equals, so 1.0 and 1 match. The arrays are
    // compared element by element, in order.
    if (objectsEqual(version, o.version) && objectsEqual(packageAppId, o.packageAppId)
        && objectsEqual(lang, o.lang) && objectsEqual(country, o.country)
        && objectsEqual(type, o.type)
        && Arrays.equals(consumers, o.consumers)
        && Arrays.equals(depends, o.depends)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Null-safe equality: two nulls match, and a null never matches a non-null value.
   */
  private static boolean objectsEqual(Object lhs, Object rhs) {
    return lhs == rhs || (lhs != null && lhs.equals(rhs));
  }

  @Override
  public int hashCode() {
    // Combines the same seven fields as equals with the 31 multiplier and counts null as 0, so
    // equal objects get equal hashes.
    int result = packageAppId != null ? packageAppId.hashCode() : 0;
    result = 31 * result + (version != null ? version.hashCode() : 0);
    result = 31 * result + (lang != null ? lang.hashCode() : 0);
    result = 31 * result + (country != null ? country.hashCode() : 0);
    result = 31 * result + (type != null ? type.hashCode() : 0);
    result = 31 * result + (consumers != null ? Arrays.hashCode(consumers) : 0);
    result = 31 * result + (depends != null ? Arrays.hashCode(depends) : 0);
    return result;
  }

  /**
   * Mutable and reusable builder. Call reset before parsing another element, because parse assigns
   * only the attributes that are present and would otherwise keep the previous package's values.
   */
  public static final class Builder implements SimpleXmlParser.INodeHandler, IBuilder {
    public String packageAppId;
    public int displayNameResId;
    public String lang;
    public String country;
    public String type;
    public DataPackageVersion version;
    public String[] consumers;
    public String[] depends;
    public String updateChecker;
    /**
     * Starts as DEFAULT, but clearFields sets it to null until the next parse creates it from
     * extraValuesParser.
     */
    public ExtraValuesFactory extraValues = ExtraValuesFactory.DEFAULT;
    /**
     * {@link ExtraValuesBuilder} parser that is reused across calls to {@link #parse}.
     */
    private ExtraValuesBuilder extraValuesParser = ExtraValuesFactory.newBuilder();
    /**
     * Splitter to keep the list split on comma.
     */
    private Splitter commaSplitter;

    /**
     * The comma splitter is built once per builder, and checkNotNull guards the filter before it
     * is wrapped.
     */
    public Builder() {
      CharFilter commaFilter = CharFilter.of(',');
      UrgentSignalsProcessor.checkNotNull(commaFilter);
      commaSplitter = new Splitter(new SplitterStrategy(commaFilter));
    }

    public DataPackageDef createPackageDef() {
      return new DataPackageDef(this);
    }

    @Override
    public Builder reset() {
      return clearFields();
    }

    public Builder clearFields() {
      this.packageAppId = null;
      this.lang = null;
      this.country = null;
      this.type = null;
      this.version = null;
      // -1 marks a missing display name, which is the same default that parse passes to
      // getAttributeResourceValue.
      this.displayNameResId = -1;
      this.consumers = null;
      this.depends = null;
      this.updateChecker = null;
      this.extraValues = null;
      // The shared extras parser is cleared too, so extra values from the previous package are not
      // merged into the next one.
      extraValuesParser.reset();
      return this;
    }

    @Override
    public Object build() {
      return createPackageDef();
    }

    /**
     * Parses a data package definition.
     * 
     * @param parser SimpleXmlParser positioned at the start of a data package XML definition (the
     *        parser will read tags until the enclosing tag is closed).
     */
    public Builder parseDataPackage(SimpleXmlParser parser) {
      try {
        // The parser must be on a data_package start tag; any other tag fails before a field is
        // touched.
        if (!"data_package".equals(parser.getParser().getName())) {
          throw new XmlPullParserException(
              "Unexpected xml node:" + parser.getParser().getName());
        }
        AttributeSet attrs = Xml.asAttributeSet(parser.getParser());
        int attrCount = attrs.getAttributeCount();
        // Attributes are matched by name in any order. Unknown ones are ignored, and a repeated
        // attribute keeps its last value.
        for (int i = 0; i < attrCount; ++i) {
          String attrName = attrs.getAttributeName(i);
          if ("package_id".equals(attrName)) {
            packageAppId = attrs.getAttributeValue(i);
          } else if ("lang".equals(attrName)) {
            lang = attrs.getAttributeValue(i);
          } else if ("country".equals(attrName)) {
            country = attrs.getAttributeValue(i);
          } else if ("type".equals(attrName)) {
            type = attrs.getAttributeValue(i);
          } else if ("consumers".equals(attrName)) {
            // consumers and depends are read as lists through BitmapUtils.readCsv with the comma
            // splitter, not as plain strings.
            consumers = BitmapUtils.readCsv(parser.context, attrs, i, commaSplitter);
          } else if ("depends".equals(attrName)) {
            depends = BitmapUtils.readCsv(parser.context, attrs, i, commaSplitter);
          } else if ("version".equals(attrName)) {
            version = DataPackageVersion.parse(attrs.getAttributeValue(i));
          } else if ("display_name".equals(attrName)) {
            displayNameResId = attrs.getAttributeResourceValue(i, -1);
          } else if ("update_checker".equals(attrName)) {
            updateChecker = attrs.getAttributeValue(i);
          }
        }
        // Children must be read before createExtraValues, because handleNode feeds each
        // extra_values block into extraValuesParser during this call.
        parser.readChildren(this);
        this.extraValues = this.extraValuesParser.createExtraValues();
        return this;
      } catch (Throwable t) {
        throw rethrow(t);
      }
    }

    // This class is passed to the parser as node handler, so to allow it to dispatch
    // <extra_values> to further custom parser.
    @Override
    public void handleNode(SimpleXmlParser parser) {
      try {
        if ("extra_values".equals(parser.getParser().getName())) {
          this.extraValuesParser.parse(parser);
        } else {
          // Any child other than extra_values stops the parse with a parse exception.
          throw parser.newParseException("Unexpected xml node:" + parser.getParser().getName());
        }
      } catch (Throwable t) {
        throw rethrow(t);
      }
    }

    @Override
    public Builder parse(SimpleXmlParser parser) {
      return parseDataPackage(parser);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
}
