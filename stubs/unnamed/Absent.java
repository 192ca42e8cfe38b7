// Stand-in for the absent form of a Guava-like Optional the app's code was written against; own
// code, written from its callers.
package unnamed;

/** The {@link Optional} that holds no value. */
public final class Absent extends Optional<Object> {
  public static final Absent INSTANCE = new Absent();

  private Absent() {
    super(null);
  }
}
