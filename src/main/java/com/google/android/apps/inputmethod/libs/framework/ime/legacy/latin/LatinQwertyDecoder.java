package com.google.android.apps.inputmethod.libs.framework.ime.legacy.latin;

import android.view.View;

import com.android.inputmethod.latin.WordComposer;
import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import com.google.android.apps.inputmethod.libs.framework.core.StringUtil;
import com.google.android.apps.inputmethod.libs.framework.ime.legacy.ComposingText;
import com.google.android.apps.inputmethod.libs.framework.ime.legacy.DecodingResponse;
import unnamed.Lists;

import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A decoder which manages the composing text with the QWERTY keyboard.
 */
public class LatinQwertyDecoder extends AbstractLatinDecoder {
  /**
   * matches() needs the whole code to be one ASCII letter, so multi-character codes and accented
   * letters are rejected.
   */
  private static final Pattern ALPHABETIC_PATTERN = Pattern.compile("[a-zA-Z]");

  /** Stores typing words candidates */
  private final List wordCandidates = Lists.newArrayList();

  /** Stores typing candidates, which have been added into {@link #wordCandidates} list */
  private final HashSet seenCandidates = new HashSet();

  /** Stores syllable candidates */
  private final List syllableCandidates = Lists.newArrayList();

  /** Map to look up adjacent keys that are being typed */
  private LatinQwertyKeyMap keyMap = new LatinQwertyKeyMap();

  /** Suggester that helps to search candidates */
  private WordComposer wordSuggester = null;

  /** View passed to the suggestion engine */
  private View hostView = null;

  @Override
  public boolean accept(String code) {
    // Accept Alphabetic characters only.
    return ALPHABETIC_PATTERN.matcher(code).matches();
  }

  // Returns an instance of {@link WordComposer}.
  private WordComposer getWordSuggester() {
    if (wordSuggester == null) {
      wordSuggester = new WordComposer();
    }
    return wordSuggester;
  }

  @Override
  public DecodingResponse delSearch(int metaState) {
    // metaState is used as the index of the character to delete from the composing text.
    if (metaState < 0) {
      throw new IllegalArgumentException();
    }

    ComposingText composingText = getComposingText();

    // Remove typed key at given metaState
    composingText.text = StringUtil.deleteCharSafely(composingText.text, metaState);

    return decode(composingText);
  }

  // Returns an instance of {@link View}.
  private View getHostView() {
    if (hostView == null) {
      hostView = new View(getContext());
    }
    return hostView;
  }

  @Override
  public void reset() {
    getWordSuggester().reset();
    getComposingText().clear();
  }

  @Override
  public DecodingResponse chooseWord(int index) {
    if (index < 0) {
      throw new IllegalArgumentException();
    }

    DecodingResponse response = new DecodingResponse();
    // index must be below the current candidate count, or get throws.
    Candidate chosenWordCandidate = (Candidate) wordCandidates.get(index);

    // Set cursor position right after this chosen word
    ComposingText composingText = getComposingText();
    composingText.words.add(chosenWordCandidate);
    composingText.determinedSyllables.clear();
    composingText.undeterminedSyllables.clear();

    // Apostrophes are not typed keys, so they are dropped before measuring; "don't" consumes 4
    // characters. The length is clamped so substring stays in range.
    int commitLength = chosenWordCandidate.text.toString().replaceAll("'", "").length();

    if (commitLength > composingText.text.length()) {
      commitLength = composingText.text.length();
    }

    // Typed text beyond the chosen word stays non-decoded; text "dontx" with "don't" leaves "x".
    composingText.nonDecoded = composingText.text.substring(commitLength);

    // Create a response
    wordCandidates.clear();
    // The response holds the decoder's own lists, so the next decode or choice clears and refills
    // what an earlier response sees.
    response.wordCandidates = wordCandidates;
    syllableCandidates.clear();
    response.syllableCandidates = syllableCandidates;
    response.composingText = composingText.clone();

    return response;
  }

  @Override
  public DecodingResponse search(String text, List metaStates) {
    if (text == null) {
      throw new IllegalArgumentException();
    }

    ComposingText composingText = getComposingText();

    composingText.text = text;
    return decode(composingText);
  }

  /** Decodes and generates decoding response. */
  private DecodingResponse decode(ComposingText composingText) {

    String key = composingText.text;
    WordComposer wordSuggester = getWordSuggester();
    // Suggester state is cleared and rebuilt from the whole text each time, so the result depends
    // only on the current text.
    wordSuggester.reset();

    // Add key stores into word suggester and ready for spell correction.
    for (int i = 0; i < key.length(); i++) {
      // Letters are passed in lower case; non-letters get null adjacent codes from the key map.
      char c = Character.toLowerCase(key.charAt(i));
      wordSuggester.add(c, keyMap.getAdjacentCodes(c));
    }

    // Get suggestion list for the word.
    List suggestions = getLatinIME().getSuggestions(wordSuggester, getHostView());

    Candidate correctionWordCandidate = null;

    this.wordCandidates.clear();
    if (suggestions != null && suggestions.size() != 0) {
      int caseConversionMode = StringUtil.calculateCaseConversionMode(key);
      for (int i = 0; i < suggestions.size(); ++i) {
        String converted =
            StringUtil.convertCase(((CharSequence) suggestions.get(i)).toString(),
                caseConversionMode);

        // If the first suggestion differs from the typed key, the raw key takes index 0 and the
        // suggestion index 1 as the correction.
        if (i == 0) {
          // If the first suggestion is the same as the raw word, then raw word is
          // word recommendation.
          // If not, then we put raw word at first place and suggestion as correction.
          if (key.equals(converted)) {
            // The last argument is the candidate's position, taken as the list size before adding.
            Candidate wordCandidate =
                new Candidate(converted, null, Candidate.Type.RECOMMENDATION,
                    this.wordCandidates.size());
            this.wordCandidates.add(wordCandidate);
          } else {
            Candidate wordCandidate =
                new Candidate(key, null, Candidate.Type.RAW, this.wordCandidates.size());
            this.wordCandidates.add(wordCandidate);

            wordCandidate =
                new Candidate(converted, null, Candidate.Type.CORRECTION,
                    this.wordCandidates.size());
            this.wordCandidates.add(wordCandidate);

            correctionWordCandidate = wordCandidate;
          }

          // Add both coverted and raw text to seenCandidates if user is typing in "Caps Lock"
          // mode, and it will filter duplicated suggestions.
          if (caseConversionMode != 0) {
            // seenCandidates is filled and cleared only in a nonzero case mode; in mode 0 later
            // suggestions are checked against the raw key only.
            this.seenCandidates.add(key);
            this.seenCandidates.add(converted);
          }
          // 2 scenarios to filter duplicated suggestions:
          // 1. User is typing in normal mode, but suggestion is the same as the raw text.
          // 2. User is typing in Caps-Lock mode, but suggestion is the same as the caps text.
        } else if ((caseConversionMode == 0 && key.equals(converted)) ||
            (caseConversionMode != 0 && this.seenCandidates.contains(converted))) {
          continue;
        } else {
          Candidate wordCandidate =
              new Candidate(converted, null, Candidate.Type.RECOMMENDATION,
                  this.wordCandidates.size());
          this.wordCandidates.add(wordCandidate);

          // Need to save the coverted text in seenCandidates if user is typing in Caps Lock mode.
          if (caseConversionMode != 0) this.seenCandidates.add(converted);
        }
      }
      // Reset the collection of seenCandiates for next word.
      if (caseConversionMode != 0) this.seenCandidates.clear();
    } else {
      // With no suggestions the typed text is the only candidate; empty text yields an
      // empty-string candidate.
      Candidate wordCandidate = new Candidate(key, null, Candidate.Type.RECOMMENDATION,
              this.wordCandidates.size());
      this.wordCandidates.add(wordCandidate);
    }

    DecodingResponse response = new DecodingResponse();
    response.wordCandidates = this.wordCandidates;

    // The correction stays in the candidate list either way; only the separate correction field is
    // gated.
    if (mIsSpellCorrectionEnabled) {
      response.correctionWordCandidate = correctionWordCandidate;
    }

    response.syllableCandidates = this.syllableCandidates;
    composingText.determinedSyllables.clear();
    composingText.undeterminedSyllables.clear();
    // Empty text leaves no undetermined syllable.
    if (key.length() > 0) {
      composingText.undeterminedSyllables.add(key);
    }

    // Create a response
    response.composingText = composingText.clone();
    return response;
  }

}
