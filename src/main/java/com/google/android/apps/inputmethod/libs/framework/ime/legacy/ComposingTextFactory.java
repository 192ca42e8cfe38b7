package com.google.android.apps.inputmethod.libs.framework.ime.legacy;

import android.content.Context;
import android.text.Annotation;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.UnderlineSpan;

import com.google.android.apps.inputmethod.libs.framework.R;

/**
 * A factory for create {@link ComposingText}. Delegate to hold all objects
 * for display a given {@link ComposingText} which share between two composing
 * text.
 */

public class ComposingTextFactory {

  /** Underline effect for marking inline composing string as temporary string. */
  private CharacterStyle underlineStyleSpan;

  /** A text format for determined syllables. */
  private CharacterStyle styleSpanDeterminedSyllables;

  /**
   * A text format for undecoded string which is not recognized as a syllable.
   */
  private CharacterStyle styleSpanNondecoded;

  /**
   * The {@link Annotation} for a inline composing text, which matches the whole
   * composing text.
   * Further retrieve this from text is recommended by checking the
   * {@code CharSequence} instance whether or not implements {@code Spanned}.
   */
  private Annotation dataSpanComposing;

  /**
   * The {@link Annotation} for the composing words which has been confirmed to
   * be correct words.
   */
  private Annotation dataSpanWords;

  /**
   * The {@link Annotation} for syllables decoder has decided to appear.
   */
  private Annotation dataSpanDeterminedSyllables;

  /**
   * The {@link Annotation} for syllables which are currently undecided to
   * appear.
   */
  private Annotation dataSpanUndeterminedSyllables;

  /**
   * The {@link Annotation} for input text which is current not decoded as a
   * syllable.
   */
  private Annotation dataSpanNondecoded;

  /**
   * Initialize the factory.
   */
  public void initialize(Context context) {
    // One UnderlineSpan serves the composing string, the undetermined syllables and the words. All
    // composing texts from this factory share these span objects, and one span object holds only
    // one range per Spannable.
    underlineStyleSpan = new UnderlineSpan();
    // Colors are read from resources here, so the context must be non-null.
    styleSpanDeterminedSyllables =
        new BackgroundColorSpan(
            context.getResources().getColor(R.color.inline_composing_text_determined_syllable));
            styleSpanNondecoded =
                new BackgroundColorSpan(
                    context.getResources().getColor(R.color.inline_composing_text_undecoded));

    // All annotations share one key and differ only in value. Readers find them by Annotation type
    // through Spanned.getSpans and tell the parts apart by value.
    dataSpanComposing = new Annotation(
        "com.google.android.apps.inputmethod.libs.framework.decoder.ComposingText.KEY_DATA_SPAN",
        "com.google.android.apps.inputmethod.libs.framework.decoder.ComposingText.DATA_SPAN_COMPOSING");

    dataSpanWords = new Annotation(
        "com.google.android.apps.inputmethod.libs.framework.decoder.ComposingText.KEY_DATA_SPAN",
        "com.google.android.apps.inputmethod.libs.framework.decoder.ComposingText.DATA_SPAN_WORD");
    dataSpanDeterminedSyllables =
        new Annotation(
            "com.google.android.apps.inputmethod.libs.framework.decoder.ComposingText.KEY_DATA_SPAN",
            "com.google.android.apps.inputmethod.libs.framework.decoder.ComposingText.DATA_SPAN_DETERMINED_SYLLABLES");
    dataSpanUndeterminedSyllables =
        new Annotation(
            "com.google.android.apps.inputmethod.libs.framework.decoder.ComposingText.KEY_DATA_SPAN",
            "com.google.android.apps.inputmethod.libs.framework.decoder.ComposingText.DATA_SPAN_UNDETERMINED_SYLLABLES");
    dataSpanNondecoded = new Annotation(
        "com.google.android.apps.inputmethod.libs.framework.decoder.ComposingText.KEY_DATA_SPAN",
        "com.google.android.apps.inputmethod.libs.framework.decoder.ComposingText.DATA_SPAN_NONDECODED");

  }

  /**
   * Creates a new {@link ComposingText} object bound to this factory.
   *
   * @return a new {@link ComposingText} object.
   */
  public ComposingText createComposingText() {
    // Every instance made here shares this factory's span objects rather than owning copies.
    return new ComposingText(this);
  }

  /**
   * Returns a data span for the text that decoder hasn't parsed as a syllable.
   * E.g. affixes of a word, English
   */
  public Annotation getDataSpanNondecoded() {
    // These getters return null until initialize() has run.
    return dataSpanNondecoded;
  }

  /** Returns a data span for the whole string during composing. */
  public Annotation getDataSpanComposing() {
    return dataSpanComposing;
  }

  /** Returns a data span for the syllables decoder has decided to appear. */
  public Annotation getDataSpanDeterminedSyllables() {
    return dataSpanDeterminedSyllables;
  }

  /** Returns a data span for undetermined syllables. */
  public Annotation getDataSpanUndeterminedSyllables() {
    return dataSpanUndeterminedSyllables;
  }

  /** Returns a data span for words which are decoded */
  public Annotation getDataSpanWords() {
    return dataSpanWords;
  }

  /**
   * Returns a format for the whole string during composing. E.g.
   * Underline
   */
  public CharacterStyle getStyleSpanComposing() {
    // This is the same object returned for undetermined syllables and words, so a setSpan of one
    // moves the others in the same Spannable.
    return underlineStyleSpan;
  }

  /** Returns a format for the syllables decoder has decided to appear */
  public CharacterStyle getStyleSpanDeterminedSyllables() {
    return styleSpanDeterminedSyllables;
  }

  /**
   * Returns a format for the text that decoder hasn't parsed as a syllable.
   * E.g. affixes of a word, English
   */
  public CharacterStyle getStyleSpanNondecoded() {
    return styleSpanNondecoded;
  }

  /** Returns a format for undetermined syllables */
  public CharacterStyle getStyleSpanUndeterminedSyllables() {
    // The same underline object as for the whole composing string.
    return underlineStyleSpan;
  }

  /** Returns a style for determined words. */
  public CharacterStyle getStyleSpanWords() {
    // The same underline object as for the whole composing string.
    return underlineStyleSpan;
  }

}
