/*
 * Remembers the handler, the text and the tag's start and end at creation; a click passes the
 * characters between those two offsets to the handler's listener.
 */
package unnamed;

import android.text.Editable;
import android.text.style.ClickableSpan;
import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.core.LinkableTextView;

/** The clickable span over a "linkable" tag's text: tells the handler's listener that text. */
public final class LinkableSpan extends ClickableSpan {
  private final LinkableTextView.LinkTagHandler handler;
  private final Editable text;
  private final int start;
  private final int end;

  public LinkableSpan(LinkableTextView.LinkTagHandler handler, Editable text, int start, int end) {
    this.handler = handler;
    this.text = text;
    this.start = start;
    this.end = end;
  }

  @Override
  public void onClick(View widget) {
    // The listener is read at click time, so one set after the span was made still gets clicks;
    // with none set, a click does nothing.
    if (handler.listener != null) {
      handler.listener.onClick(text.subSequence(start, end));
    }
  }
}
