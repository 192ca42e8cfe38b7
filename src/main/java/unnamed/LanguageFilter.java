/*
 * Accepts only tags whose first subtag, such as hi in hi-IN, has a named language bit.
 */
package unnamed;

/** Accepts the language tags the app has keyboards and dictionaries for. */
public final class LanguageFilter {
  public boolean accepts(String languageTag) {
    return LanguageStateUtils.getLanguageBit(languageTag) != 0;
  }
}
