package unnamed;

/** Metadata about the suggestions shown, filled by populators. */
public class SuggestionMetadata {
  /** One suggestion's metadata. */
  public static class Entry {}
}
