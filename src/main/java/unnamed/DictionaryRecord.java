/*
 * Static accessors that read a query row by PROJECTION's column order: word, shortcut, frequency,
 * locale. getPronunciation returns the shortcut column.
 */
package unnamed;

import android.provider.UserDictionary;

/**
 * A row of the system user dictionary as read for the shortcuts dictionary: a word, the shortcut
 * that is typed for it, its frequency and its locale.
 */
public final class DictionaryRecord {
  public static final String[] PROJECTION = {UserDictionary.Words.WORD,
      UserDictionary.Words.SHORTCUT, UserDictionary.Words.FREQUENCY, UserDictionary.Words.LOCALE};

  private DictionaryRecord() {}

  public static String getWord(Object[] row) {
    return (String) row[0];
  }

  public static String getPronunciation(Object[] row) {
    return (String) row[1];
  }

  public static int getFrequency(Object[] row) {
    // A null frequency becomes 0; a non-null value must be an Integer for the cast.
    return row[2] == null ? 0 : (Integer) row[2];
  }

  public static String getLanguage(Object[] row) {
    return (String) row[3];
  }
}
