/*
 * Converts between dictionary entries and tab-separated rows through the inherited sink. The
 * formatter writes each entry as two columns, the word and its count. The parser reads the word
 * from the first column and the count from the second, defaulting to 1, and builds single-token
 * Hinglish entries. A shared Classifier instance is handed out as is.
 */
package com.google.android.apps.inputmethod.libs.hmm.userdictionary;

import com.google.android.apps.inputmethod.libs.framework.R;
import com.google.android.apps.inputmethod.libs.hmm.MutableDictionaryAccessorInterface.Entry;

import java.io.IOException;

import unnamed.HmmEngineFactoryProvider;

/**
 * The user dictionary's file: one word a line, optionally followed by a tab and how often it was
 * used.
 */
public class TsvDictionaryFormat implements DictionaryFormat {
  private final Classifier classifier = new Classifier();

  @Override
  public String getNativeCharacterEncoding() {
    return TsvFileReader.NATIVE_ENCODING;
  }

  @Override
  public String getFileDescription() {
    return "User dictionary";
  }

  @Override
  public Formatter getFormatter() {
    return new Formatter() {
      @Override
      public boolean write(Entry entry) throws DictionaryImportExportException {
        try {
          // For example, the word "hello" with count 3 becomes the row ["hello", "3"].
          return mSink.write(new String[] {entry.value, String.valueOf(entry.count)});
        } catch (DictionaryImportExportException e) {
          // Rethrown as is, so that a specific message id from the sink is not replaced by the
          // generic write error.
          throw e;
        } catch (IOException e) {
          throw new DictionaryImportExportException(R.string.user_dict_error_write);
        }
      }
    };
  }

  @Override
  public Parser getParser() {
    return new Parser() {
      @Override
      public boolean write(String[] tokens) throws IOException {
        // Blank and whitespace-only words are skipped by returning false without writing anything.
        String word = tokens[0].trim();
        if (word.isEmpty()) {
          return false;
        }
        int count = 1;
        if (tokens.length > 1) {
          try {
            // "7" gives 7, while "x" or an empty column leaves the count at 1; surrounding spaces
            // are trimmed first.
            count = Integer.parseInt(tokens[1].trim());
          } catch (NumberFormatException e) {
            // A word without a usable count is used once.
          }
        }
        // Each imported word becomes one token with the Hinglish language id, and its text serves
        // as both the token and the value.
        return mSink.write(new Entry(new String[] {word},
            new int[] {HmmEngineFactoryProvider.HINGLISH_LANGUAGE}, word, count, true, true, 0));
      }
    };
  }

  @Override
  public Classifier getClassifier() {
    return classifier;
  }
}
