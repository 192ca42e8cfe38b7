/*
 * Pooled record: taken from POOL and handed back by recycle, which also clears reason.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.SelectionChangeTracker;

/** One selection change in a {@link SelectionChangeTracker}'s history; pooled. */
public final class SelectionChangeRecord {
  /**
   * Holds at most 10 spare records.
   */
  public static final ObjectPool<SelectionChangeRecord> POOL =
      new BoundedObjectPool<SelectionChangeRecord>(10);

  public SelectionChangeTracker.Reason reason;
  public int selectionEnd;
  public int selectionLength;
  public int composingLength;
  public int composingOffset;

  /** Returns this record to the pool; it must not be used afterwards. */
  public void recycle() {
    // Dropping reason leaves no stale value on a record that waits in the pool.
    reason = null;
    POOL.release(this);
  }
}
