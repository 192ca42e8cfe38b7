package com.google.android.apps.inputmethod.libs.framework.ime.legacy;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import com.google.android.apps.inputmethod.libs.framework.core.StringUtil;
import unnamed.Joiner;
import unnamed.Lists;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A {@link ComposingText} holds the different information to represent the
 * state of a text during composing.
 */

public class ComposingText implements Cloneable {

  /** Joins strings without a separator, skipping nulls. */
  private static final Joiner joiner = Joiner.on("").skipNulls();

  /**
   * The characters of the {@code String} before this key event. Formed by
   * decoded candidates.
   */
  public List words;

  /**
   * The characters of the {@code String} before this key event. Formed by
   * syllables decided to appear.
   */
  public List determinedSyllables;

  /**
   * The characters of the {@code String} before this key event. Formed by
   * syllables not decided to appear.
   */
  public List undeterminedSyllables;

  /**
   * A {@link String} to store the input which the decoder hasn't decoded.
   */
  public String nonDecoded = "";

  /**
   * A {@link String} to store the total formatted composing text.
   */
  public String text = "";

  /**
   * The value may be one of the values defined in
   * {@link android.view.KeyEvent} or the following predefined masks. The mask
   * must be a value of 1<<x, where x is an integer, such that the bitwise or
   * operation on different keys won't create conflicts with each other.
   */
  public List metaKeyMasks;

  /** The factory which provides the spans used for display. */
  protected final ComposingTextFactory mFactory;

  /**
   * Creates a new instance.
   */
  protected ComposingText(ComposingTextFactory factory) {
    // Display methods read all spans from this factory, so it must already be initialized or the
    // span getters return null.
    this.mFactory = factory;
    words = Lists.newArrayList();
    determinedSyllables = Lists.newArrayList();
    undeterminedSyllables = Lists.newArrayList();
    metaKeyMasks = Lists.newArrayList();
  }

  /** Clears all fields to their initial values. */
  public void clear() {
    words.clear();
    determinedSyllables.clear();
    undeterminedSyllables.clear();
    nonDecoded = "";
    text = "";
    metaKeyMasks.clear();
  }

  @Override
  public ComposingText clone() {
    ComposingText newComposingText;
    try
    {
      // super.clone() copies fields shallowly. The lists are copied below so that edits to the
      // clone leave this object's lists alone. List elements and the factory stay shared.
      newComposingText = (ComposingText) super.clone();
      newComposingText.words = new ArrayList(words);
      newComposingText.determinedSyllables = new ArrayList(determinedSyllables);
      newComposingText.undeterminedSyllables = new ArrayList(undeterminedSyllables);
      newComposingText.metaKeyMasks = new ArrayList(metaKeyMasks);
    }
    catch (CloneNotSupportedException e)
    {
      // Cannot happen because this class implements Cloneable. The null branch only satisfies the
      // checked exception.
      newComposingText = null;
    }
    return newComposingText;
  }

  /**
   * Gets whether the composing text is fully determined.
   *
   * @return {@code true} if the composing text is fully determined.
   */
  public boolean isFullyDetermined() {
    // Words are not checked. Text holding only decoded words still counts as fully determined.
    return undeterminedSyllables.size() == 0 &&
        determinedSyllables.size() == 0 && TextUtils.isEmpty(nonDecoded);
  }

  /**
   * Gets the {@link String} representing determined words. And this will be
   * used for concatenating or deleting words.
   *
   * @return the determined words
   */
  public String getDeterminedWords() {
    StringBuilder composingWords = new StringBuilder();
    for (Iterator it = words.iterator(); it.hasNext();) {
      // Every element of words must be a Candidate, or this cast throws ClassCastException.
      Candidate word = (Candidate) it.next();
      composingWords.append(word.text);
    }

    return composingWords.toString();
  }

  /**
   * Returns the word decoder has decided. The result can be formated to
   * display.
   *
   * @return a {@code CharSequence} representing the the word decoder has
   *         determined
   */
  public CharSequence getDeterminedWordsToDisplay() {
    SpannableStringBuilder determinedWordsToDisplay =
        new SpannableStringBuilder();
    for (Iterator it = words.iterator(); it.hasNext();) {
      Candidate word = (Candidate) it.next();
      determinedWordsToDisplay.append(word.text);
    }

    // Spans are set only when there is text, so an empty part carries no span.
    if (determinedWordsToDisplay.length() > 0) {
      determinedWordsToDisplay.setSpan(
          mFactory.getDataSpanWords(),
          0, determinedWordsToDisplay.length(),
          Spannable.SPAN_INTERMEDIATE);
      determinedWordsToDisplay.setSpan(mFactory.getStyleSpanWords(),
          0,
          determinedWordsToDisplay.length(), Spannable.SPAN_INTERMEDIATE);
    }

    return determinedWordsToDisplay;
  }

  /**
   * Gets the {@link String} representing the syllables decoder has decided to
   * appear. And this will be used for decoder search or delete syllables. A
   * spannable string is avoided because it carries additional
   * information namely spans which makes differences when computing new string
   * from this.
   *
   * @return the syllables that decoder has decided to appear
   */
  public String getDeterminedSyllables() {
    // No separator and nulls skipped, e.g. ["ni", "hao"] gives "nihao". This raw form is the one
    // used for search and deletion.
    return joiner.join(determinedSyllables);
  }

  /**
   * Returns formatted string representing the syllables decoder has decided
   * to appear, joined by the display separator and formatted by the factory.
   *
   * @return the syllables that decoder has decided to appear
   */
  public CharSequence getDeterminedSyllablesToDisplay() {
    SpannableStringBuilder determinedSyllablesToDisplay =
        new SpannableStringBuilder();
    String separator = getSyllableSeparatorToDisplay();
    // A null or empty separator falls back to plain joining. With separator " ", ["ni", "hao"]
    // shows as "ni hao".
    Joiner builder = TextUtils.isEmpty(separator)
        ? joiner : Joiner.on(separator.toString()).skipNulls();
    determinedSyllablesToDisplay.append(builder.join(determinedSyllables));

    if (determinedSyllablesToDisplay.length() > 0) {
      determinedSyllablesToDisplay.setSpan(
          mFactory.getDataSpanDeterminedSyllables(),
          0, determinedSyllablesToDisplay.length(), Spannable.SPAN_INTERMEDIATE
      );
      determinedSyllablesToDisplay.setSpan(
          mFactory.getStyleSpanDeterminedSyllables(),
          0, determinedSyllablesToDisplay.length(), Spannable.SPAN_INTERMEDIATE
      );
    }

    return determinedSyllablesToDisplay;
  }

  /**
   * Gets the {@link String} representing undetermined syllables. And this
   * will be used for decoder delete syllables
   *
   * @return the undetermined syllables
   */
  public String getUndeterminedSyllables() {
    return joiner.join(undeterminedSyllables);
  }

  /**
   * Returns undetermined syllables composing text represent, the format is
   * set by factory.
   *
   * @return the syllables decoder has not yet determined
   */
  public CharSequence getUndeterminedSyllablesToDisplay() {
    SpannableStringBuilder undeterminedSyllablesToDisplay =
        new SpannableStringBuilder();
    String separator = getSyllableSeparatorToDisplay();
    Joiner builder = TextUtils.isEmpty(separator)
        ? joiner : Joiner.on(separator.toString()).skipNulls();
    undeterminedSyllablesToDisplay.append(builder.join(undeterminedSyllables));

    if (undeterminedSyllablesToDisplay.length() > 0) {
      undeterminedSyllablesToDisplay.setSpan(mFactory.getStyleSpanUndeterminedSyllables(),
          0,
          undeterminedSyllablesToDisplay.length(), Spannable.SPAN_INTERMEDIATE);
      undeterminedSyllablesToDisplay.setSpan(mFactory.getDataSpanUndeterminedSyllables(),
          0,
          undeterminedSyllablesToDisplay.length(), Spannable.SPAN_INTERMEDIATE);
    }

    return undeterminedSyllablesToDisplay;
  }

  /**
   * Returns syllables composing text to display.
   *
   * @return formatted syllables composing text
   */
  public CharSequence getSyllablesToDisplay() {
    // The separator also goes between the determined and undetermined parts. It is null unless a
    // subclass overrides getSyllableSeparatorToDisplay().
    return StringUtil.joinToSpannableStringBuilder(getSyllableSeparatorToDisplay(),
      getDeterminedSyllablesToDisplay(),
      getUndeterminedSyllablesToDisplay());
  }

  /**
   * Returns the {@link String} representing the syllables decoder has not yet
   * tried to decoded. And this will be used for decoder delete syllables.
   *
   * @return the syllables decoder has not yet determined.
   */
  public String getNonDecoded() {
    return nonDecoded;
  }

  /**
   * Returns {@code CharSequence} representing the syllables decoder has not yet
   * decoded. The result can be formatted for display.
   *
   * @return the syllables decoder has not yet determined.
   */
  public CharSequence getNonDecodedToDisplay() {
    SpannableStringBuilder nondecodedToDisplay = new SpannableStringBuilder();
    nondecodedToDisplay.append(nonDecoded);
    if (nondecodedToDisplay.length() > 0) {
      nondecodedToDisplay.setSpan(mFactory.getStyleSpanNondecoded(),
          0,
          nondecodedToDisplay.length(), Spannable.SPAN_INTERMEDIATE);
      nondecodedToDisplay.setSpan(mFactory.getDataSpanNondecoded(),
          0,
          nondecodedToDisplay.length(), Spannable.SPAN_INTERMEDIATE);
    }
    return nondecodedToDisplay;
  }

  /**
   * Returns the separator that is put between syllables for display.
   *
   * @return a separator to be concatenated to syllables which will be
   *         displayed, or {@code null} for none.
   */
  public String getSyllableSeparatorToDisplay() {
    // Subclasses override this. Null means syllables are shown run together.
    return null;
  }

  /**
   * Returns the whole string to display that shown during composing.
   *
   * @return string showing through composing
   */
  public CharSequence getComposingStringToDisplay() {
    SpannableStringBuilder composingString =
      StringUtil.concatToSpannableStringBuilder(
        getDeterminedWordsToDisplay(),
        getSyllablesToDisplay(),
        getNonDecodedToDisplay());

    // setSpan on a span object already attached to this builder moves it. The underline object
    // shared with the words and undetermined-syllable parts therefore ends up covering this full
    // range.
    composingString.setSpan(mFactory.getStyleSpanComposing(),
        0, composingString.length(), Spannable.SPAN_INTERMEDIATE);
    composingString.setSpan(mFactory.getDataSpanComposing(),
        0, composingString.length(), Spannable.SPAN_INTERMEDIATE);
    return composingString;
  }

  /**
   * Returns the string which should be commited when context exit normally. <br/>
   * A {@link ComposingText} consists of determined word and syllable, undetermined
   * syllable and nondecoded. And a string committed should contains these all,
   * otherwise the text committed cannot be completely the same with something
   * displayed before committing.
   *
   * @return string to commit.
   */
  public CharSequence getComposingStringToCommit() {
    // Uses the raw getters, so the committed text has no display separators or spans. It keeps the
    // order words, determined, undetermined, non-decoded, e.g. "A", ["b"], ["c"], "d" gives
    // "Abcd". A null nonDecoded is skipped.
    return joiner.join(getDeterminedWords(), getDeterminedSyllables(),
      getUndeterminedSyllables(), getNonDecoded());
  }

}
