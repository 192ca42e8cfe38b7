/*
 * Holder for one synced user-dictionary entry. The constructor stores the given arrays themselves,
 * so later changes to those arrays show through.
 */
package unnamed;

/**
 * A user-dictionary entry as the sync sends it: the word's tokens with their language ids
 * ({@code values}), the word and how often it was used.
 */
public class UserDictEntryProto {
  public final String[] tokens;
  public final int[] values;
  public final String phrase;
  public final int count;

  public UserDictEntryProto(String[] tokens, int[] values, String phrase, int count) {
    this.tokens = tokens;
    this.values = values;
    this.phrase = phrase;
    this.count = count;
  }
}
