/*
 * Mutable pooled carrier with public fields filled by the sender; POOL keeps at most 4 spare
 * requests.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.SelectionChangeTracker;

/** A selection change passed on to an async IME's background thread. */
public final class SelectionChangeRequest {
  public static final ObjectPool<SelectionChangeRequest> POOL =
      new BoundedObjectPool<SelectionChangeRequest>(4);
  public SelectionChangeTracker.Reason reason;
  public int newSelStart;
  public int newSelEnd;
  public int candidatesStart;
}
