package com.google.android.apps.inputmethod.libs.framework.ime.legacy.latin;

import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.latin.LatinIME;
import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import com.google.android.apps.inputmethod.libs.framework.core.KeyEventUtil;
import com.google.android.apps.inputmethod.libs.framework.core.StringUtil;
import com.google.android.apps.inputmethod.libs.framework.ime.legacy.ComposingTextFactory;
import com.google.android.apps.inputmethod.libs.framework.ime.legacy.DecodingResponse;
import unnamed.Lists;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Latin decoder using suggest mixer.
 */
public class LatinSlideDecoder extends AbstractLatinDecoder {
  private final Pattern pattern;
  private final KeyMap keyMap;
  private SuggestMixer suggestMixer;

  private final List wordCandidates = Lists.newArrayList();
  private final List syllableCandidates = Lists.newArrayList();

  /**
   * The factory goes into the inherited field; initialize must run before search, since it creates
   * mComposingText.
   */
  public LatinSlideDecoder(ComposingTextFactory componsingTextFactory,
      Pattern pattern, KeyMap keyMap) {
    this.mComposingTextFactory = componsingTextFactory;
    this.pattern = pattern;
    this.keyMap = keyMap;
    this.suggestMixer = null;
  }

  @Override
  public boolean accept(String code) {
    return pattern.matcher(code).matches();
  }

  // Returns an instance of {@link SuggestMixer}.
  private SuggestMixer getSuggestMixer() {
    // Built on first use from the shared engine, so every slide decoder draws on the same
    // dictionaries.
    if (suggestMixer == null) {
      LatinIME ime = getLatinIME();
      suggestMixer = new SuggestMixer(ime.getFacilitator(), keyMap);

      // Add all dictionaries used in LatinIME to suggest mixer.
      suggestMixer.addDictionary(ime.getMainDictionary());
      suggestMixer.addDictionary(ime.getUserDictionary());
      suggestMixer.addDictionary(ime.getContactsDictionary());
    }

    return suggestMixer;
  }

  @Override
  public void initialize(Context context) {
    super.initialize(context);
    mComposingTextFactory.initialize(context);
    // Called for its effect, so mComposingText is non-null before search or delSearch dereference
    // it.
    getComposingText();  // Initialize composing text.
  }

  @Override
  public DecodingResponse search(String text, List metaStates) {
    if (text == null) {
      throw new IllegalArgumentException();
    }

    mComposingText.text = text;

    // Reference check: clearing the list when the caller passes the same object would empty it
    // before addAll. Null metaStates leaves no masks.
    if (mComposingText.metaKeyMasks != metaStates) {
      mComposingText.metaKeyMasks.clear();
      if (metaStates != null) {
        mComposingText.metaKeyMasks.addAll(metaStates);
      }
    }

    return buildCandidates();
  }

  private DecodingResponse buildCandidates() {
    String inputText = buildInputText();
    // Masks are aligned with the tail of the text; 5 masks and a 2-character input use masks 3 and
    // 4.
    List inputMetaKeyMasks = getTrailingMetaKeyMasks(inputText);
    wordCandidates.clear();

    List suggestions = getSuggestMixer().getSuggestions(inputText);
    Candidate correctionWordCandidate = null;

    String matchedText = null;
    if (suggestions != null && suggestions.size() != 0) {
      int caseConversionMode = StringUtil.calculateCaseConversionMode(inputMetaKeyMasks);
      for (int i = 0; i < suggestions.size(); i++) {
        String suggested = StringUtil.convertCase((String) suggestions.get(i), caseConversionMode);

        if (i == 0) {
          // If the first suggestion is the same as the raw word, then raw word is
          // word recommendation.
          // If not, then we put raw word at first place and suggestion as correction.
          matchedText = extractMatchedText(suggested, inputText, inputMetaKeyMasks);
          // matchedText keeps the typed letters and case, so it equals the suggestion only when
          // the suggestion adds or changes nothing.
          if (matchedText.equals(suggested)) {
            Candidate wordCandidate = new Candidate(
                matchedText, null, Candidate.Type.RECOMMENDATION, wordCandidates.size());
            wordCandidates.add(wordCandidate);
          } else {
            Candidate wordCandidate = new Candidate(
                matchedText, null, Candidate.Type.RAW, wordCandidates.size());
            wordCandidates.add(wordCandidate);

            wordCandidate = new Candidate(
                suggested, null, Candidate.Type.CORRECTION, wordCandidates.size());
            wordCandidates.add(wordCandidate);

            correctionWordCandidate = wordCandidate;
          }
        } else {
          Candidate wordCandidate = new Candidate(
              suggested, null, Candidate.Type.RECOMMENDATION, wordCandidates.size());
          wordCandidates.add(wordCandidate);
        }
      }
    } else {
      // Add inputText itself as low score, if no suggestions available.
      Candidate wordCandidate = new Candidate(
          inputText, null, Candidate.Type.RECOMMENDATION, wordCandidates.size());
      wordCandidates.add(wordCandidate);
      matchedText = inputText;
    }

    updateUndeterminedSyllables(matchedText);

    return createResponse(correctionWordCandidate);
  }

  @Override
  public DecodingResponse delSearch(int id) {
    // id is only checked for sign; deletion always acts on the end of the text.
    if (id < 0) {
      throw new IllegalArgumentException();
    }

    String textBeforeDeleting = mComposingText.text;
    // Empty text deletes nothing, but candidates are still rebuilt.
    if (textBeforeDeleting.length() > 0) {
      // If user has determined syllables or words, clear all those.
      if (mComposingText.determinedSyllables.size() > 0
          || mComposingText.words.size() > 0) {
        // One delete drops all determined syllables and chosen words at once rather than a
        // character.
        mComposingText.determinedSyllables.clear();
        mComposingText.words.clear();
      } else {
        // Otherwise, remove the last character and also remove its meta key
        // mask.
        int index = textBeforeDeleting.length() - 1;
        mComposingText.text = textBeforeDeleting.substring(0, index);
        // Masks may be shorter than the text, so a mask is removed only if one exists at that
        // index.
        if (index < mComposingText.metaKeyMasks.size()) {
          mComposingText.metaKeyMasks.remove(index);
        }
      }
    }

    return buildCandidates();
  }

  @Override
  public void reset() {
    // Clear mComposingText if it was initialized.
    if (mComposingText != null) {
      mComposingText.clear();
    }

    super.reset();
  }

  @Override
  public DecodingResponse chooseWord(int id) {
    if (id < 0) {
      throw new IllegalArgumentException();
    }

    // id must be below the current candidate count, or get throws.
    Candidate chosenWordCandidate = (Candidate) wordCandidates.get(id);
    mComposingText.words.add(chosenWordCandidate);

    // Remove determined syllables which overlap with the chosen word candidate.
    int length = chosenWordCandidate.text.toString().replaceAll("'", "").length();
    int removedCount = Math.min(length, mComposingText.determinedSyllables.size());
    if (removedCount > 0) {
      mComposingText.determinedSyllables.subList(0, removedCount).clear();
    }

    return buildCandidates();
  }

  @Override
  public DecodingResponse chooseSyllable(int id) {
    if (id < 0) {
      throw new IllegalArgumentException();
    }

    Candidate chosenCandidate = (Candidate) syllableCandidates.get(id);
    // readingText holds a key caption from updateKeyCaptionCandidates; adding it makes the next
    // input text start with it.
    String chosenSyllable = (String) chosenCandidate.readingText;
    mComposingText.determinedSyllables.add(chosenSyllable);

    return buildCandidates();
  }

  private String buildInputText() {
    StringBuilder result = new StringBuilder();
    // Input is the determined syllables plus typed text past what syllables and words cover; word
    // "don't" over text "dontx" leaves "x".
    result.append(mComposingText.getDeterminedSyllables());

    // Appends non-decoded text if there is.
    int nonDecodedPosition = result.length()
        + mComposingText.getDeterminedWords().replace("'", "").length();
    if (nonDecodedPosition < mComposingText.text.length()) {
      result.append(mComposingText.text.substring(nonDecodedPosition));
    }

    return result.toString();
  }

  private List getTrailingMetaKeyMasks(String inputText) {
    // Returns the live list or a subList view, not a copy.
    if (inputText.length() >= mComposingText.metaKeyMasks.size()) {
      return mComposingText.metaKeyMasks;
    } else {
      int startPosition = mComposingText.metaKeyMasks.size() - inputText.length();
      return mComposingText.metaKeyMasks.subList(
          startPosition, mComposingText.metaKeyMasks.size());
    }
  }

  private void updateUndeterminedSyllables(String suggestedText) {
    mComposingText.undeterminedSyllables.clear();

    // Updates undetermined syllables by suggested text, skipping apostrophes.
    if (!TextUtils.isEmpty(suggestedText)) {
      // The first determinedSyllables.size() characters count as determined; suggestedText must be
      // at least that long or substring throws.
      String nonDeterminedText =
          suggestedText.substring(mComposingText.determinedSyllables.size());
      for (char c : nonDeterminedText.toCharArray()) {
        if (c != '\'') {
          mComposingText.undeterminedSyllables.add(String.valueOf(c));
        }
      }
    }
  }

  private DecodingResponse createResponse(Candidate correctionWordCandidate) {
    DecodingResponse response = new DecodingResponse();

    response.wordCandidates = wordCandidates;
    if (mIsSpellCorrectionEnabled) {
      response.correctionWordCandidate = correctionWordCandidate;
    }

    // Captions are rebuilt for every response, so syllable candidates always follow the current
    // caption position.
    updateKeyCaptionCandidates();
    response.syllableCandidates = syllableCandidates;

    // Create a response with a copy of the composing text.
    response.composingText = mComposingText.clone();

    return response;
  }

  private void updateKeyCaptionCandidates() {
    syllableCandidates.clear();

    // Same offset as in buildInputText: the first typed character not covered by syllables or
    // words. A missing mask means unshifted.
    int keyCaptionPostion = mComposingText.getDeterminedSyllables().length()
        + mComposingText.getDeterminedWords().replace("'", "").length();
    if (keyCaptionPostion < mComposingText.text.length()) {
      char c = mComposingText.text.charAt(keyCaptionPostion);
      List inputMetaKeyMasks = mComposingText.metaKeyMasks;
      boolean isShiftPressed = false;
      if (keyCaptionPostion < inputMetaKeyMasks.size()) {
        isShiftPressed = KeyEventUtil.isShiftPressed(
            ((Integer) inputMetaKeyMasks.get(keyCaptionPostion)).intValue());
      }
      char[] keyCaptions = keyMap.getKeyCaptions(c, isShiftPressed);
      for (char keyCaption : keyCaptions) {
        syllableCandidates.add(new Candidate(
            null, String.valueOf(keyCaption),
            Candidate.Type.RECOMMENDATION, syllableCandidates.size()));
      }
    }
  }

  @Override
  protected ComposingTextFactory getComposingTextFactory() {
    return mComposingTextFactory;
  }

  /**
   * Extracts specific text from suggested text by input text. Sometimes
   * suggested text may include some special letters, such that apostrophe. This
   * will change original text. Also case of original text may be changed when
   * decoding. So use the original text to replace the decoded result as much as
   * possible. The result contains the unmatched text which hasn't been
   * decoded.
   *
   * @param suggestedText The suggested text got decoded by input key.
   * @param inputText The input text of the given key.
   * @param inputMetaKeyMasks The meta key mask of the given key.
   * @return A text matches the input text as much as possible.
   */
  protected String extractMatchedText(String suggestedText, String inputText,
      List inputMetaKeyMasks) {
    if (inputText != null) {
      StringBuilder sb = new StringBuilder();
      int j = 0;
      int i = 0;
      // Input "dont" against "don't" gives "don't"; "abcde" against "abc" gives "abcde"; "hellp"
      // against "help" stops at the mismatch and keeps "hellp".
      while (i < inputText.length()) {
        char inputChar = inputText.charAt(i);

        // Means inputText is longer than suggestedText, and rest characters
        // are unmatched.
        if (j >= suggestedText.length()) {
          sb.append(inputText.substring(i));
          break;
        }

        char suggestedChar = suggestedText.charAt(j);
        if ((inputChar >= 'a' && inputChar <= 'z') ||
            (inputChar >= 'A' && inputChar <= 'Z') ||
            inputChar == '\'') {
          if (inputChar == suggestedChar) {
            sb.append(suggestedChar);
          } else if (suggestedChar == '\'') {
            // Means that the input key does not match.
            // For example, input text is "a", and suggested
            // text "(a)asdf" where (a) means apostrophe. Actually we didn't
            // key an apostrophe here, so just skip it, and keep trying
            // to match inputChar with the rest of suggested text.
            sb.append(suggestedChar);
            j++;
            continue;
          } else {
            // Means that inputChar is the position where suggestion stops.
            // So add the rest characters of input text at this position.
            sb.append(inputText.substring(i));
            break;
          }
        } else if (suggestedChar == '\'') {
          sb.append(suggestedChar);
          j++;
          continue;
        } else {
          // If inputChar is not alphabetic character (might be number or
          // punctuation), keep text case of original key code. For example,
          // in some languages, number should be inputted even with SHIFT.
          boolean isUpper = KeyEventUtil.isShiftPressed(
                  inputMetaKeyMasks != null && i < inputMetaKeyMasks.size()
                          ? (Integer) inputMetaKeyMasks.get(i) : 0);
          sb.append(isUpper ? Character.toUpperCase(suggestedChar)
                  : Character.toLowerCase(suggestedChar));
        }
        i++;
        j++;
      }
      return sb.toString();
    }

    // Null only when inputText is null.
    return null;
  }

}
