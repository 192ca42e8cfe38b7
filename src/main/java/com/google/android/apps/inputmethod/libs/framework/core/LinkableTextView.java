package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import org.xml.sax.XMLReader;

import unnamed.BitmapUtils;
import unnamed.LinkableSpan;

/**
 * A TextView showing the HTML text of its "linkable_text" attribute. LinkTagHandler turns the text
 * inside the special tag "linkable" into clickable spans.
 */
public class LinkableTextView extends TextView {
  /**
    * Listener for clicks on linkable text.
    */
  public interface OnLinkableClickListener {
    void onClick(CharSequence text);
  }

  public final String linkText;

  /**
   * It is a tag handler that recognizes the designated tags. Right now only "linkable" tag is
   * handled.
   */
  public static final class LinkTagHandler implements Html.TagHandler {

    private static final String HTML_TAG = "linkable";
    public final OnLinkableClickListener listener;

    // Marks the start of a "linkable" tag in the output.
    static class LinkSpan {
    }

    public LinkTagHandler(OnLinkableClickListener listener) {
      this.listener = listener;
    }

    @Override
    public final void handleTag(boolean opening, String tag, Editable output,
        XMLReader xmlReader) {
      // If an tag is encountered, we put a LinkSpan object in it. In the closing of
      // the tag, the LinkSpan is been removed and a LinkableSpan object represents
      // the tag's range is created and replace the LinkSpan. LinkableSpan is the real
      // clickable span object.
      if (HTML_TAG.equalsIgnoreCase(tag)) {
        if (opening) {
          int beginSpanIndex = output.length();
          LinkSpan visibleSpan = new LinkSpan();
          // The zero-length SPAN_MARK_MARK marker stays where the tag opened as text is appended
          // after it, so its start gives the start of the link range.
          output.setSpan(visibleSpan, beginSpanIndex, beginSpanIndex, Spanned.SPAN_MARK_MARK);
        } else {
          // The closing tag will reach here.
          final int endSpanIndex = output.length();
          LinkSpan[] spans = output.getSpans(0, endSpanIndex, LinkSpan.class);
          LinkSpan lastLinkSpan = null;
          if (spans.length != 0) {
            // Taking the last marker pairs the closing tag with the most recent opening one that
            // is still open.
            lastLinkSpan = spans[spans.length - 1];
          }
          // If no marker is found, lastLinkSpan stays null and that null is passed on to
          // getSpanStart and removeSpan.
          final int startSpanIndex = output.getSpanStart(lastLinkSpan);
          output.removeSpan(lastLinkSpan);
          // An empty tag, as in <linkable></linkable>, gets no clickable span.
          if (startSpanIndex != endSpanIndex) {
            // Creates a real clickable span over the tagged text.
            output.setSpan(new LinkableSpan(this, output, startSpanIndex, endSpanIndex),
                startSpanIndex, endSpanIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
        }
      }
    }
  }

  public LinkableTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // LinkMovementMethod is needed for clicks on the spans to reach LinkableSpan.
    setMovementMethod(LinkMovementMethod.getInstance());
    linkText = BitmapUtils.getStringAttribute(context, attrs, null, "linkable_text");
    setText(Html.fromHtml(linkText));
  }
}
