/*
 * An immutable pair of a language tag and the text in that language.
 */
package unnamed;

/** A theme's name in one language (a BCP 47 tag). */
public final class LocalizedName {
  public final String languageTag;
  public final String text;

  public LocalizedName(String languageTag, String text) {
    this.languageTag = languageTag;
    this.text = text;
  }
}
