package unnamed;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

import com.google.android.apps.inputmethod.libs.hmm.AbstractComposingTextRenderer;

/**
 * Renders the composition shown in the editor: converted words as chosen, and the input not
 * converted yet as typed (taken from the end of the typed text, in the case it was typed), each
 * on its own background colour.
 */
public class ComposingTextSource extends AbstractComposingTextRenderer {
  private final Context context;
  private final CharSequence typed;
  private final SpannableStringBuilder text = new SpannableStringBuilder();
  private boolean inConvertedSegment;

  public ComposingTextSource(Context context, CharSequence typed) {
    this.context = context;
    this.typed = typed;
  }

  @Override
  public void reset() {
    text.clear();
  }

  @Override
  public int startSegment(int segmentType, boolean isTargeted) {
    return segmentType == 2 ? 0 : 3;
  }

  @Override
  public void appendSegment(SegmentInfo segmentInfo) {
    inConvertedSegment = segmentInfo.isConverted;
    if (inConvertedSegment) {
      append(convertSegmentString(segmentInfo.convertedString),
          R.color.inline_composing_text_determined_syllable);
    }
  }

  @Override
  public void appendToken(TokenInfo tokenInfo) {
    if (!inConvertedSegment) {
      int length = tokenInfo.string.length();
      append(convertTokenString(typed.length() >= length
          ? typed.subSequence(typed.length() - length, typed.length()).toString()
          : tokenInfo.string), R.color.inline_composing_text_undecoded);
    }
  }

  private void append(String s, int colorId) {
    int start = text.length();
    text.append(s);
    text.setSpan(new BackgroundColorSpan(context.getResources().getColor(colorId)), start,
        text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

  @Override
  public void appendInputUnit(InputUnitInfo inputUnitInfo) {
  }

  @Override
  public void appendTokenSeparator() {
  }

  @Override
  public CharSequence getComposingText() {
    return new SpannableStringBuilder(text);
  }

  @Override
  public int getComposingTextLength() {
    return text.length();
  }
}
