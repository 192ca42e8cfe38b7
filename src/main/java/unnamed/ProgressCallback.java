/*
 * Generic callback: apply takes a progress value and returns a result of type R.
 */
package unnamed;

/** Told how far a long dictionary operation has got. */
public abstract class ProgressCallback<A, R> {
  public abstract R apply(A progress);
}
