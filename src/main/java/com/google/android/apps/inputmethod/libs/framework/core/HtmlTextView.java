/*
 * TextView that turns HTML markup into styled text and shows it. The markup comes from the
 * "html_text" layout attribute or from setHtmlText, and image tags are resolved through a getter
 * bound to this view.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.AttributeReader;
import unnamed.HtmlImageGetter;

/**
 * A TextView convenience class that displays a text according to the Android Html format.
 */
public class HtmlTextView extends TextView {

  private final Html.ImageGetter imageGetter;

  public HtmlTextView(Context context) {
    this(context, null);
  }

  public HtmlTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Must be created before the setHtmlText call below, which passes it to Html.fromHtml.
    imageGetter = new HtmlImageGetter(this);
    String htmlText = AttributeReader.getString(context, attrs, null, "html_text");
    setHtmlText(htmlText);
  }

  public void setHtmlText(String htmlText) {
    // Null or empty input is ignored, so the current text stays instead of being cleared.
    if (!TextUtils.isEmpty(htmlText)) {
      CharSequence text = Html.fromHtml(htmlText, imageGetter, null /* tagHandler */);
      setText(text);
    }
  }
}
