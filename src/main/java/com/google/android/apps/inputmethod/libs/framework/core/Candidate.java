package com.google.android.apps.inputmethod.libs.framework.core;

/**
 * A text or reading-text candidate offered by an IME: the text to commit, the reading shown in a
 * reading list, its kind, and engine data (usually its index in the engine's list).
 */
public class Candidate {

  /** The kind of a candidate. */
  public enum Type {
    RECOMMENDATION, RAW, CORRECTION, PREDICTION, READING_TEXT, APP_COMPLETION
  }

  public final CharSequence text;
  public final CharSequence readingText;
  /** The text as it was produced, before any display conversion; logged when it is committed. */
  public final CharSequence rawText;
  public final Type type;
  public final Object data;

  public Candidate(CharSequence text, CharSequence readingText, Type type, Object data) {
    this.text = text;
    this.readingText = readingText;
    this.rawText = text;
    this.type = type;
    this.data = data;
  }

  /**
   * Reusable builder: callers reset (or obtain) it, set the fields they know and build.
   */
  public static final class Builder {
    public CharSequence text;
    public CharSequence readingText;
    /** Shown when there is no text, e.g. an application completion's label. */
    public CharSequence label;
    public CharSequence description;
    public CharSequence contentDescription;
    public Object info;
    public boolean isFromUserDictionary;
    public Type type;
    public Object data;
    /** The engine index of the candidate; it becomes the data when no data is set. */
    public int position;

    public Builder() {
      reset();
    }

    public Builder reset() {
      text = null;
      readingText = null;
      label = null;
      description = null;
      contentDescription = null;
      info = null;
      isFromUserDictionary = false;
      type = Type.RECOMMENDATION;
      data = null;
      position = -1;
      return this;
    }

    /** Returns this builder, reset for a new candidate. */
    public Builder obtain() {
      return reset();
    }

    public Candidate build() {
      return new Candidate(text != null ? text : label, readingText, type,
          data != null || position < 0 ? data : Integer.valueOf(position));
    }
  }
}
