package com.android.inputmethod.latin;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for AOSP LatinIME's suggestion engine: a main word list read from the app's raw
 * resource {@code <language>_words} ("word frequency" lines) and the Android user dictionary;
 * suggestions are the words the typed keys spell, best score first.
 */
public class LatinIME {
  /** Most suggestions returned for one word. */
  private static final int MAX_SUGGESTIONS = 18;

  private final Context context;
  private final Facilitator learnedWords = new Facilitator();
  private Dictionary mainDictionary = new Dictionary();
  private Dictionary userDictionary = new Dictionary();

  /**
   * AOSP LatinIME is an InputMethodService that the system creates, with suggestions made by a
   * separate Suggest object. This stub is a plain object built on a Context.
   */
  public LatinIME(Context context) {
    this.context = context;
  }

  /** Loads the dictionaries of the language, e.g. "en". */
  public void loadDictionaries(String language) {
    Resources resources = context.getResources();
    int id = resources.getIdentifier(language + "_words", "raw", context.getPackageName());
    if (id != 0) {
      try {
        mainDictionary = Dictionary.fromStream(resources.openRawResource(id));
      } catch (IOException e) {
        mainDictionary = new Dictionary();
      }
    }
    // Runs for every language, even when no main word list resource exists.
    userDictionary = Dictionary.fromUserDictionary(context, language);
  }

  /** The suggestions for the word {@code composer} holds; {@code view} is the host (unused). */
  public List getSuggestions(WordComposer composer, View view) {
    final Map<String, Integer> scores = new HashMap<String, Integer>();
    Dictionary.WordCallback collector = new Dictionary.WordCallback() {
      @Override
      public boolean addWord(char[] word, int wordOffset, int wordLength, int frequency) {
        String text = new String(word, wordOffset, wordLength);
        Integer old = scores.get(text);
        scores.put(text, old == null ? frequency : Math.max(old, frequency));
        return true;
      }
    };
    mainDictionary.getWords(composer, collector, null);
    userDictionary.getWords(composer, collector, null);
    List<String> suggestions = new ArrayList<String>(scores.keySet());
    Collections.sort(suggestions, new Comparator<String>() {
      @Override
      public int compare(String a, String b) {
        int byScore = scores.get(b) - scores.get(a);
        return byScore != 0 ? byScore : a.compareTo(b);
      }
    });
    return new ArrayList<CharSequence>(
        suggestions.subList(0, Math.min(MAX_SUGGESTIONS, suggestions.size())));
  }

  /** The learned-words helper. */
  public Facilitator getFacilitator() {
    return learnedWords;
  }

  public Dictionary getMainDictionary() {
    return mainDictionary;
  }

  public Dictionary getUserDictionary() {
    return userDictionary;
  }

  /** The contacts dictionary: the stand-in reads no contacts, so there is none. */
  public Dictionary getContactsDictionary() {
    return null;
  }
}
