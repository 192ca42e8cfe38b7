/*
 * Hands every label to the single LabelValidator, so a label comes back unchanged when the font
 * check passes and as null otherwise.
 */
package unnamed;

/**
 * Gives the form of a key's text the device can show, or null when it can show none; keys whose
 * text resolves to null are left out of filtered definitions.
 */
public class LabelResolver {
  private static final LabelResolver INSTANCE = new LabelResolver();

  public static LabelResolver get() {
    return INSTANCE;
  }

  public String resolve(String label) {
    return LabelValidator.getInstance().correct(label);
  }
}
