// Stand-in for a library's debug-text builder (a ToStringHelper under another name) the app's code
// was written against; own code, written from its callers.
package unnamed;

/** A {@link ToStringHelper} given its name directly. */
public final class DebugStringBuilder extends ToStringHelper {
  public DebugStringBuilder(String name) {
    super(name);
  }
}
