/*
 * Both fields are final, so the state bits and the flag cannot change after the pair is built.
 */
package unnamed;

/** Arguments of an async IME's changeKeyboardState: the state bits and whether they are set. */
public final class KeyboardStateChange {
  public final long state;
  public final boolean mask;

  public KeyboardStateChange(long state, boolean mask) {
    this.state = state;
    this.mask = mask;
  }
}
