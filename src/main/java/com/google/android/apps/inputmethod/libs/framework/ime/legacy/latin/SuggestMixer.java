/*
 * Gathers word suggestions for typed input, ranked by frequency. getSuggestions clears the
 * previous results and the WordComposer, then maps each input character through the KeyMap to
 * build both the composer and a list of caption arrays. It then asks the Facilitator and each
 * added Dictionary in turn for words. Each of them reports back through addWord, the shared
 * callback, which merges every word into one list. Results live in instance fields, so each call
 * to getSuggestions replaces what the previous call produced.
 */
package com.google.android.apps.inputmethod.libs.framework.ime.legacy.latin;

import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.Facilitator;
import com.android.inputmethod.latin.WordComposer;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class SuggestMixer implements Dictionary.WordCallback {
  /**
   * Queried in the order added; addDictionary never stores null.
   */
  private final LinkedList dictionaries;
  private final Facilitator facilitator;

  private final WordComposer session;
  /**
   * SuggestedWord entries in descending frequency with at most one entry per word text; addWord is
   * the only method that inserts, and it keeps both rules.
   */
  private LinkedList suggestions;
  private final KeyMap keyMap;

  public SuggestMixer(Facilitator facilitator, KeyMap keyMap) {
    this.dictionaries = new LinkedList();
    this.session = new WordComposer();
    this.suggestions = new LinkedList();
    this.facilitator = facilitator;
    this.keyMap = keyMap;
  }

  public void addDictionary(Dictionary dictionary) {
    if (dictionary != null) {
      this.dictionaries.add(dictionary);
    }
  }

  @Override
  public boolean addWord(char[] word, int wordOffset, int wordLength, int freq) {
    // The word ends at the first NUL character or after wordLength characters.
    int x = 0;
    // Example: word {'c','a','t',0,0} with offset 0 and wordLength 5 stops at x = 3, giving "cat".
    while ((x < wordLength) && (word[(wordOffset + x)] != 0)) {
      x++;
    }

    SuggestedWord suggestion = new SuggestedWord();
    suggestion.word = new String(word, wordOffset, x);
    suggestion.frequency = freq;

    // Suggestions are kept ordered by descending frequency.
    ListIterator it = suggestions.listIterator();
    // Example: with [a:10, b:5], adding c:7 passes a (10 is not below 7) and stops at b, where
    // previous() sets the insertion point, giving [a:10, c:7, b:5]; a new word with a frequency
    // equal to an existing entry goes after it.
    for (; it.hasNext(); ) {
      SuggestedWord other = (SuggestedWord) it.next();
      if (other.frequency < suggestion.frequency) {
        it.previous();
        break;
      }

      // A same-text entry met here has a frequency at least as high as the new one, so the
      // existing entry is kept and the new word is dropped.
      if (other.word.equals(suggestion.word)) {
        if (other.frequency < suggestion.frequency) {
          other.frequency = suggestion.frequency;
        }
        return true;
      }
    }
    // If the loop ran to the end, the iterator is past the last element and the word is appended.
    it.add(suggestion);

    // Drop lower-ranked duplicates of the inserted word.
    for (; it.hasNext(); ) {
      SuggestedWord other = (SuggestedWord) it.next();
      if (other.word.equals(suggestion.word)) {
        it.remove();
      }
    }
    return true;
  }

  /**
   * Characters whose KeyMap codes are null or empty add nothing to the composer. The first code of
   * each character becomes the primary code, and the whole array supplies the alternatives.
   */
  public List getSuggestions(String input) {
    List suggestionsToReturn = new LinkedList();
    LinkedList keys = new LinkedList();

    this.suggestions.clear();
    this.session.reset();
    for (int i = 0; i < input.length(); i++) {
      char[] keyCaptions = this.keyMap.getKeyCaptions(input.charAt(i), false);
      int[] keyCaptionsInt = this.keyMap.getKeyCaptionsInt(input.charAt(i));
      if ((keyCaptionsInt != null) && (keyCaptionsInt.length > 0)) {
        this.session.add(keyCaptionsInt[0], keyCaptionsInt);
      }
      if (keyCaptions != null) {
        keys.add(keyCaptions);
      }
    }
    // The facilitator reports before the dictionaries, so with equal frequencies its words rank
    // ahead, because ties keep arrival order.
    this.facilitator.addWords(keys, this);
    for (Dictionary dictionary : (LinkedList<Dictionary>) this.dictionaries) {
      dictionary.getWords(this.session, this, null);
    }
    // Returns plain strings in ranked order; the SuggestedWord objects stay in the field until the
    // next call clears them.
    for (SuggestedWord suggestion : (LinkedList<SuggestedWord>) this.suggestions) {
      suggestionsToReturn.add(suggestion.word);
    }
    return suggestionsToReturn;
  }
}
