package com.google.android.apps.inputmethod.libs.framework.core;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.List;

/**
 * Helper class for common string operations.
 */
public final class StringUtil {
  // No case conversion
  public static final int NO_CONVERT = 0;
  // Sample: "ABC"
  public static final int ALL_CAPITALIZE = 2;
  // Sample: "Abc"
  public static final int INITIAL_CAPITALIZE = 1;

  private StringUtil() {
    // No instance for utility class.
  }

  /**
   * Creates a new {@code String} leaving out the specified character in the
   * source string. The given {@code index} will be corrected to an index of an
   * existing letter if it is out of bounds.
   */
  public static String deleteCharSafely(String source, int index) {
    // Both null and "" are returned unchanged.
    if (TextUtils.isEmpty(source)) {
      return source;
    } else {
      // Corrects the given index if it is out of bounds.
      int correctedIndex = Math.max(Math.min(index, source.length() - 1), 0);
      // Example: for "abc", index 5 clamps to 2 and gives "ab", and -3 clamps to 0 and gives "bc".
      // A non-empty source always loses exactly one char.
      return source.substring(0, correctedIndex) + source.substring(correctedIndex + 1);
    }
  }

  /**
   * Calculates the properly capitalized form of a input string.
   *
   * Returns {@code StringUtil.NO_CONVERT} if the string shouldn't be converted, otherwise
   * one of {@code StringUtil.INITIAL_CAPITALIZE} and {@code StringUtil.ALL_CAPITALIZE}.
   */
  public static int calculateCaseConversionMode(String input) {
    if (TextUtils.isEmpty(input)) {
      return StringUtil.NO_CONVERT;
    }

    // If the first char is not uppercase, then this has no characteristics of a word
    // having capitals other than the first letter, and thus we don't consider it's case.
    final int firstCodePoint = input.codePointAt(0);
    if (!Character.isUpperCase(firstCodePoint)) return StringUtil.NO_CONVERT;

    // A string is considered to be all caps if the characters after the first one are
    // all uppercase; a mix of uppercase and other characters is not converted.
    final int length = input.length();
    boolean hasUppercase = false;
    boolean hasLowercase = false;
    int codePoint;
    // Starts after the first code point and steps by charCount, so a surrogate pair counts as one
    // character.
    for (int i = Character.charCount(firstCodePoint); i < length;
        i += Character.charCount(codePoint)) {
      codePoint = input.codePointAt(i);
      if (Character.isUpperCase(codePoint)) {
        hasUppercase = true;
      } else {
        // Any code point that is not uppercase counts here, including digits and punctuation, so
        // "AB1" gives NO_CONVERT.
        hasLowercase = true;
      }

      if (hasUppercase && hasLowercase) {
        return StringUtil.NO_CONVERT;
      }
    }

    if (hasUppercase) {
      return StringUtil.ALL_CAPITALIZE;
    } else {
      // Also reached for a single uppercase character, so "A" gives INITIAL_CAPITALIZE, like
      // "Abc".
      return StringUtil.INITIAL_CAPITALIZE;
    }
  }

  /**
   * Calculates the properly capitalized form of a input string.
   *
   * Returns {@code StringUtil.NO_CONVERT} if the string shouldn't be converted, otherwise
   * one of {@code StringUtil.INITIAL_CAPITALIZE} and {@code StringUtil.ALL_CAPITALIZE}.
   *
   * @param keyCodes keyCodes of the input characters.
   */
  public static int calculateCaseConversionMode(List<Integer> keyCodes) {
    if ((keyCodes == null) || (keyCodes.size() == 0)) {
      return NO_CONVERT;
    }

    // If the first char is not uppercase, then this has no characteristics of a word
    // having capitals other than the first letter, and thus we don't consider it's case.
    Integer firstKeyCode = keyCodes.get(0);
    // Same rules as the String variant, with the shift state of each key standing in for an
    // uppercase letter.
    if (!KeyEventUtil.isShiftPressed(firstKeyCode)) {
      return NO_CONVERT;
    }

    // A string is considered to be all caps if it has at least one uppercase letter and no
    // lowercase letters.
    boolean hasUppercase = false;
    boolean hasLowercase = false;
    // Index 0 was checked above, so a list holding one shifted key gives INITIAL_CAPITALIZE.
    for (int index = 1; index < keyCodes.size(); ++index) {
      Integer keyCode = keyCodes.get(index);
      if (KeyEventUtil.isShiftPressed(keyCode)) {
        hasUppercase = true;
      } else {
        hasLowercase = true;
      }

      if (hasUppercase && hasLowercase) {
        return NO_CONVERT;
      }
    }

    if (hasUppercase) {
      return ALL_CAPITALIZE;
    } else {
      return INITIAL_CAPITALIZE;
    }
  }

  /**
   * Converts to a string with the specified case conversion mode, returned by
   * {@code StringUtil.calculateCaseConversionMode}
   */
  public static String convertCase(String output, int conversionMode) {
    if (!TextUtils.isEmpty(output)) {
      switch (conversionMode) {
        case INITIAL_CAPITALIZE:
          int firstCodePoint = output.codePointAt(0);
          // Only the first code point changes and the rest is never lowercased, so "aBC" becomes
          // "ABC".
          if (!Character.isUpperCase(firstCodePoint)) {
            output =
                new StringBuilder()
                    .appendCodePoint(Character.toUpperCase(firstCodePoint))
                    .append(output.substring(Character.charCount(firstCodePoint)))
                    .toString();
          }
          break;
        case ALL_CAPITALIZE:
          output = output.toUpperCase();
          break;
        // NO_CONVERT and any other value return the input unchanged.
        default:  // do nothing
          break;
      }
    }
    return output;
  }

  /**
   * Concatenates all strings together into a {@code SpannableStringBuilder}.
   */
  public static SpannableStringBuilder concatToSpannableStringBuilder(
      CharSequence... charSequences) {
    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
    for (CharSequence charSequence : charSequences) {
      // Null and empty items are skipped, so zero arguments give an empty builder.
      if (!TextUtils.isEmpty(charSequence)) {
        spannableStringBuilder.append(charSequence);
      }
    }
    return spannableStringBuilder;
  }

  /**
   * Joins all strings together into a {@code SpannableStringBuilder}.
   */
  public static SpannableStringBuilder joinToSpannableStringBuilder(
      String separator, CharSequence... charSequences) {
    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
    // A null or empty separator makes this the same as concatenation.
    if (TextUtils.isEmpty(separator)) {
      spannableStringBuilder = concatToSpannableStringBuilder(charSequences);
    } else {
      boolean firstCharSeq = true;
      for (CharSequence charSequence : charSequences) {
        if (!TextUtils.isEmpty(charSequence)) {
          // The separator goes only between non-empty items, so "a", "", "b" joined with "," gives
          // "a,b" and never a leading, trailing or doubled separator.
          if (firstCharSeq) {
            firstCharSeq = false;
          } else {
            spannableStringBuilder.append(separator);
          }
          spannableStringBuilder.append(charSequence);
        }
      }
    }
    return spannableStringBuilder;
  }
}
