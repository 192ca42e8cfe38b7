package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;

import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.XmlUtil;

/**
 * Helper that returns an underlined label for decode intention key data.
 */
public class UnderLineLabelOnDecodeHelper {
  // This attribute decides if to decorate underline on decode label.
  public static final String XML_ATTR_UNDERLINE_DECODE = "underline_on_decode";
  private boolean underlineEnabled;
  // Span shared by all underlined labels.
  private static final UnderlineSpan underlineSpan = new UnderlineSpan();

  public UnderLineLabelOnDecodeHelper(Context context, AttributeSet attrs, boolean calledFromHwr) {
    underlineEnabled = XmlUtil.getBooleanAttribute(
        context, attrs, null,
        XML_ATTR_UNDERLINE_DECODE, false);
  }

  public CharSequence getLabel(String label, KeyData.Intention intention) {
    // A label is underlined only when the attribute is enabled and the intention is DECODE.
    // Otherwise the string is returned as is.
    if (underlineEnabled && intention == KeyData.Intention.DECODE) {
      SpannableString spannableString = new SpannableString(label);
      // The span covers the whole label; an empty label gets a zero-length span.
      spannableString.setSpan(underlineSpan, 0, label.length(), 0);
      return spannableString;
    }
    return label;
  }
}
