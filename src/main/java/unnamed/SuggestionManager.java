/*
 * Holds one shared manager whose refresh does nothing; getInstance ignores its context and always
 * returns that same object.
 */
package unnamed;

import android.content.Context;

/**
 * Suggestion sources beside the input methods' own engines, refreshed for each new editor. The
 * app has none: its suggestions all come from the engines, which the input bundles restart.
 */
public final class SuggestionManager {
  private static final SuggestionManager instance = new SuggestionManager();

  public static SuggestionManager getInstance(Context context) {
    return instance;
  }

  public void refresh() {}
}
