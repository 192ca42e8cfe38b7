/*
 * Gathers segments and tokens from the renderer callbacks into one spannable string. Tokens that
 * arrive while the current segment is not converted are held in pendingTokens. They are written
 * out only when the next converted segment starts, or when the text or its length is read.
 * Converted segments are appended at once. reset must run before a new composition, because
 * otherwise the builder and the buffer keep growing from one call to the next.
 */
package unnamed;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

import com.google.android.apps.inputmethod.libs.hmm.AbstractComposingTextRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders the composition shown in the editor: converted words as chosen, and the input not
 * converted yet as typed (taken from the end of the typed text, in the case it was typed), each
 * on its own background colour.
 */
public class ComposingTextSource extends AbstractComposingTextRenderer {
  private final Context context;
  private final CharSequence typed;
  private final SpannableStringBuilder text = new SpannableStringBuilder();
  private final List<String> pendingTokens = new ArrayList<>();
  /**
   * Set by each appendSegment and read by appendToken, so a token belongs to whichever segment was
   * appended last.
   */
  private boolean inConvertedSegment;

  public ComposingTextSource(Context context, CharSequence typed) {
    this.context = context;
    this.typed = typed;
  }

  @Override
  public void reset() {
    text.clear();
    pendingTokens.clear();
  }

  @Override
  public int startSegment(int segmentType, boolean isTargeted) {
    return segmentType == 2 ? 0 : 3;
  }

  @Override
  public void appendSegment(SegmentInfo segmentInfo) {
    inConvertedSegment = segmentInfo.isConverted;
    if (inConvertedSegment) {
      // Buffered unconverted tokens are written first, so they keep their place ahead of this
      // converted text.
      flushTokens();
      append(convertSegmentString(segmentInfo.convertedString),
          R.color.inline_composing_text_determined_syllable);
    }
  }

  @Override
  public void appendToken(TokenInfo tokenInfo) {
    if (!inConvertedSegment) {
      pendingTokens.add(tokenInfo.string);
    }
  }

  private void flushTokens() {
    int total = 0;
    for (String token : pendingTokens) {
      total += token.length();
    }
    // The buffered tokens are matched against the tail of the typed text; when the typed text is
    // shorter than their total, each token's own string is used instead. For example, tokens "ab"
    // and "c" with typed "xyzabc" give a total of 3 and an offset of 3, so subSequence(3, 5) gives
    // "ab" and subSequence(5, 6) gives "c".
    boolean fits = typed.length() >= total;
    int offset = typed.length() - total;
    for (String token : pendingTokens) {
      int length = token.length();
      append(convertTokenString(fits
          ? typed.subSequence(offset, offset + length).toString()
          : token), R.color.inline_composing_text_undecoded);
      offset += length;
    }
    pendingTokens.clear();
  }

  private void append(String s, int colorId) {
    int start = text.length();
    text.append(s);
    // SPAN_EXCLUSIVE_EXCLUSIVE keeps each colour from spreading onto text appended after it.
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
    flushTokens();
    // A copy is returned, so later appends and reset leave what the caller holds unchanged.
    return new SpannableStringBuilder(text);
  }

  @Override
  public int getComposingTextLength() {
    flushTokens();
    return text.length();
  }
}
