/*
 * A mutable request reused through a shared, synchronized pool of capacity four.
 */
package unnamed;

/** An async IME's request for more text candidates of the list of a given version. */
public final class CandidateRequest {
  public static final ObjectPool<CandidateRequest> POOL = new BoundedObjectPool<CandidateRequest>(4);
  public int start;
  public int version;
}
