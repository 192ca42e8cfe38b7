/*
 * Holds a replaceable list of symbol candidates and iterates them in the order given.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Symbols offered as candidates, e.g. by the 12-key keyboard's symbol key. */
public class SymbolIterable implements Iterable<Candidate> {
  private final List<Candidate> symbols = new ArrayList<Candidate>();

  public void setSymbols(String[] symbols) {
    // Clearing first makes each call replace the list rather than extend it; each symbol becomes a
    // RECOMMENDATION candidate with no other data.
    this.symbols.clear();
    for (String symbol : symbols) {
      this.symbols.add(new Candidate(symbol, null, Candidate.Type.RECOMMENDATION, null));
    }
  }

  @Override
  public Iterator<Candidate> iterator() {
    return symbols.iterator();
  }
}
