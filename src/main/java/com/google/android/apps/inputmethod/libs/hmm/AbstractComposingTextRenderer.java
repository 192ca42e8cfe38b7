/*
 * Holds three optional string converters, one each for segment, token and input-unit strings.
 * Subclasses call the convert methods, which pass a string through a converter when one is set and
 * return the string unchanged when none is. Each setter returns this so calls can be chained, for
 * example setSegmentConverter(a).setTokenConverter(b).
 */
package com.google.android.apps.inputmethod.libs.hmm;

import com.google.android.apps.inputmethod.libs.framework.core.IStringConverter;

/**
 * Base abstract class implemented {@link IStringConverter} related functionality.
 */
public abstract class AbstractComposingTextRenderer implements IHmmComposingTextRenderer {

  /**
   * A null field means strings of that kind pass through untouched.
   */
  public IStringConverter mInputUnitConverter;
  public IStringConverter mSegmentConverter;
  public IStringConverter mTokenConverter;

  /**
   * Sets the segment converter.
   */
  public final AbstractComposingTextRenderer setSegmentConverter(
      final IStringConverter converter) {
    mSegmentConverter = converter;
    return this;
  }

  /**
   * Sets the token converter.
   */
  public final AbstractComposingTextRenderer setTokenConverter(final IStringConverter converter) {
    mTokenConverter = converter;
    return this;
  }

  /**
   * Sets the input unit converter.
   */
  public final AbstractComposingTextRenderer setInputUnitConverter(final IStringConverter
      converter) {
    mInputUnitConverter = converter;
    return this;
  }

  protected final String convertSegmentString(String s) {
    // With no segment converter, the call returns s itself; otherwise it returns whatever the
    // converter produces.
    return null != mSegmentConverter ? mSegmentConverter.convert(s) : s;
  }

  protected final String convertTokenString(String s) {
    return null != mTokenConverter ? mTokenConverter.convert(s) : s;
  }

  protected final String convertInputUnitString(String s) {
    return null != mInputUnitConverter ? mInputUnitConverter.convert(s) : s;
  }
}
